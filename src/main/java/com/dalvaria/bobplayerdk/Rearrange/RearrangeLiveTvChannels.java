/*
 * A leanback vertical grid of live channels that, while reorder mode is on, turns D-pad presses
 * into item moves instead of focus changes. In that mode focusSearch reads positions row-major
 * with numColumns per row. It rejects moves that would leave the grid and otherwise calls the
 * adapter's moveItem with the old and new positions. It returns the still-focused view. When
 * reorder mode is off, the grid's own focus search runs. The adapter must be a LiveChannelAdapter
 * for moveItem to work.
 */
package com.dalvaria.bobplayerdk.Rearrange;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import app.adapters.LiveChannelAdapter;

import java.util.Objects;

public class RearrangeLiveTvChannels extends VerticalGridView {
    /**
     * When true, arrow keys reorder channels instead of moving focus; set through
     * setReArrangeMode.
     */
    public boolean reArrangeMode = false;
    /**
     * Column count used for the row arithmetic in focusSearch; defaults to one column and changes
     * only through setNumColumns.
     */
    public int numColumns = 1;


    public RearrangeLiveTvChannels(Context context) {
        super(context);
    }

    public RearrangeLiveTvChannels(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RearrangeLiveTvChannels(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isReArrangeMode() {
        return reArrangeMode;
    }

    public int getNumColumns() {
        return numColumns;
    }

    @Override
    public void setNumColumns(int numColumns) {
        // The grid is updated first, then the local copy, so both hold the same value once the
        // call returns.
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
    }

    public void setReArrangeMode(boolean reArrangeMode) {
        this.reArrangeMode = reArrangeMode;
    }

    @Override
    public View focusSearch(View focused, int dir) {
        // Reordering happens only if the view passed in has focus and reorder mode is enabled.
        boolean isReArrange = focused.hasFocus() && isReArrangeMode();
        if (isReArrange) {
            int originalPosition = getChildAdapterPosition(focused);
            // While a move animation is still running, the key press is dropped, so moves cannot
            // overlap.
            boolean blockMovement = getItemAnimator().isRunning();
            if (!blockMovement) {
                getItemAnimator().setMoveDuration(100L);
                // movement is skipped while the item animator is still running
                boolean validMove = false;
                // Example with 2 columns and 5 items at position 3: up gives 1 (3 - 2 >= 0), down
                // fails (5 > 4), left passes (3 % 2 = 1 > 0), and right fails (1 is not below 1).
                switch (dir) {
                    case FOCUS_UP:
                        if (originalPosition - getNumColumns() >= 0) {
                            validMove = true;
                        }
                        break;
                    case FOCUS_DOWN:
                        if (originalPosition + getNumColumns() <= getAdapter().getItemCount() - 1) {
                            validMove = true;
                        }
                        break;
                    case FOCUS_LEFT:
                        if (originalPosition % getNumColumns() > 0) {
                            validMove = true;
                        }
                        break;
                    case FOCUS_RIGHT:
                        if (originalPosition % getNumColumns() < getNumColumns() - 1 && originalPosition < getAdapter().getItemCount() - 1) {
                            validMove = true;
                        }
                        break;
                }
                if (validMove) {
                    int newPosition;
                    // Reached only after one of the four directions validated the move; the
                    // default returns focused for safety of the switch.
                    switch (dir) {
                        case FOCUS_UP:
                            newPosition = originalPosition - getNumColumns();
                            break;
                        case FOCUS_DOWN:
                            newPosition = originalPosition + getNumColumns();
                            break;
                        case FOCUS_LEFT:
                            newPosition = originalPosition - 1;
                            break;
                        case FOCUS_RIGHT:
                            newPosition = originalPosition + 1;
                            break;
                        default:
                            return focused;
                    }
                    moveItem(originalPosition, newPosition);
                }
            }
            // Focus stays on the moved channel for every key press handled in reorder mode.
            return focused;
        } else {
            // Regular focus navigation outside reorder mode.
            return super.focusSearch(focused, dir);

        }
    }

    /**
     * Fails with NullPointerException when no adapter is attached, or ClassCastException for any
     * other adapter class.
     */
    public final void moveItem(int oldPos, int newPos) {
        ((LiveChannelAdapter) Objects.requireNonNull(getAdapter())).moveItem(oldPos, newPos);
    }
}
