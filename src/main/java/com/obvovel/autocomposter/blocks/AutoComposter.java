/*
 * Defines a block that owns an AutoComposterBlockEntity at its position and carries one integer
 * state property, which starts at 0. On the side where the level's f_46443_ flag is false, using
 * the block opens an AutoComposterMenu for that entity. When the block is replaced by a different
 * block, the entity's contents are dropped. The entity's serverTick runs through the ticker
 * returned below.
 */
package com.obvovel.autocomposter.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Material;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AutoComposter extends Block implements EntityBlock {
    public static final String BLOCK_ID = "autocomposter";

    public AutoComposter() {
        super(Properties.m_60939_(Material.f_76279_)
                .m_60978_(1.0f)
                .m_60955_());
        // The default state sets the integer property to 0, so a new block reports 0 from the
        // int-returning method below until something sets another value.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(BlockStateProperties.f_61419_, 0));
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(@NotNull BlockPos pos, @NotNull BlockState state) {
        // Each call makes a fresh entity for the given position and state; the menu, drop and tick
        // code later find it by position and check its type.
        return new AutoComposterBlockEntity(pos, state);
    }

    @Override
    protected void m_7926_(@NotNull StateDefinition.Builder<Block, BlockState> definition) {
        // This is the same property that the constructor sets and the int-returning method reads;
        // this block's states carry only the properties passed to this builder.
        definition.m_61104_(BlockStateProperties.f_61419_);
    }

    @Override
    public InteractionResult m_6227_(
            @NotNull BlockState state,
            Level world,
            @NotNull BlockPos pos,
            @NotNull Player player,
            @NotNull InteractionHand hand,
            @NotNull BlockHitResult hit
    ) {
        // The player is cast to ServerPlayer only inside this branch; SUCCESS is returned either
        // way, even when no matching entity is found.
        if (!world.f_46443_) {
            BlockEntity entity = world.m_7702_(pos);
            if (entity instanceof AutoComposterBlockEntity) {
                // The menu gets the world and position, so it can reach the block entity at pos.
                MenuProvider menuProvider = new MenuProvider() {
                    @Override
                    public Component m_5446_() {
                        return new TranslatableComponent("block.autocomposter.autocomposter");
                    }

                    @Override
                    public AbstractContainerMenu m_7208_(int windowId, Inventory inv, Player player) {
                        return new AutoComposterMenu(windowId, world, pos, inv, player);
                    }
                };
                // The position goes along with the open request, so the other side can build its
                // menu for the same block.
                NetworkHooks.openGui((ServerPlayer) player, menuProvider, pos);
            }
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean m_7278_(@NotNull BlockState state) {
        // This answers true for every state of this block.
        return true;
    }

    @Override
    public int m_6782_(@NotNull BlockState state, @NotNull Level level, @NotNull BlockPos pos) {
        // This returns the stored integer property as it stands, 0 by default.
        return state.m_61143_(BlockStateProperties.f_61419_);
    }

    @Override
    public void m_6810_(
            BlockState oldState,
            @NotNull Level level,
            @NotNull BlockPos pos,
            BlockState newState,
            boolean isMoving
    ) {
        // When the block stays the same and only its state changes, nothing is dropped and super
        // is never called.
        if (!oldState.m_60713_(newState.m_60734_())) {
            BlockEntity entity = level.m_7702_(pos);
            if (entity instanceof AutoComposterBlockEntity) {
                // Contents are dropped before super is called, while the entity can still be
                // looked up at pos.
                Containers.m_19010_(level, pos, ((AutoComposterBlockEntity) entity).getContents());
                level.m_46717_(pos, this);
            }
            super.m_6810_(oldState, level, pos, newState, isMoving);
        }
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            @NotNull Level level,
            @NotNull BlockState state,
            @NotNull BlockEntityType<T> type
    ) {
        // No ticker is returned when m_5776_ is true, so serverTick runs only where it is false;
        // the instanceof check is needed because this ticker is handed out for any entity type T.
        if (level.m_5776_()) return null;
        return (tickLevel, pos, tickState, blockEntity) -> {
            if (blockEntity instanceof AutoComposterBlockEntity) {
                ((AutoComposterBlockEntity) blockEntity).serverTick(tickLevel, pos);
            }
        };
    }
}
