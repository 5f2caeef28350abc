package app.recycler.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ItemClickSupportTest {

    @Test
    public void clickOnAnItemReachesTheListenerWithItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Channel " + position);
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        List<Integer> clicked = new ArrayList<>();
        // as the TV players do: listener set on the support object before the list is laid out
        ItemClickSupport.get(list).itemClickListener = (recyclerView, position, v) -> clicked.add(position);
        // get must hand back one instance per list, or the listener set above would sit on an
        // object the clicks never reach.
        assertSame(ItemClickSupport.get(list), ItemClickSupport.get(list));
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 800));
        // Measuring and laying out by hand creates the child views now, so getChildAt has rows to
        // click.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);

        // The third row is adapter position 2, and the listener must be given exactly that
        // position.
        list.getChildAt(2).performClick();

        assertEquals(List.of(2), clicked);
    }
}
