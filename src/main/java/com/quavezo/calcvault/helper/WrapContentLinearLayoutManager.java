/*
 * A LinearLayoutManager that catches an IndexOutOfBoundsException during child layout and logs it
 * instead of letting the layout pass crash.
 */
package com.quavezo.calcvault.helper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }
  @Override
  public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        try {
          super.onLayoutChildren(recycler, state);
            return;
        } catch (IndexOutOfBoundsException e) {
            Log.e("RecyclerView", "Index out of bounds!");
        }
    }
}
