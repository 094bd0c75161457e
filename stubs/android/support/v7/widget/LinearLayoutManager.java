// Stand-in for the Android support library class android.support.v7.widget.LinearLayoutManager (the
// support library is not served by any registry reachable here), written for this project with only
// the members the project calls.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0, VERTICAL = 1;

    private final int orientation;

    public LinearLayoutManager(Context context) {
        this.orientation = VERTICAL;
    }

    public int getOrientation() {
        return orientation;
    }
}
