/*
 * Positive-button handler of the out-of-order route warning. It starts the slid route anyway
 * through the adapter's startRoute, which still checks GPS and active services.
 */
package app.api;

import android.content.DialogInterface;

class RouteStartConfirmListener implements DialogInterface.OnClickListener {

    final RouteStartSlideListener owner;

    RouteStartConfirmListener(RouteStartSlideListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.adapter.startRoute(owner.route);
    }
}
