/*
 * Slide listener that starts a route from its RouteStart card. It vibrates, then starts the route
 * directly when it is the only route or the earliest by start_at. Otherwise it asks for
 * confirmation first, and RouteStartConfirmListener starts the route on yes.
 */
package app.api;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;

import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.entidades.Rota;

import java.util.List;

import ng.max.slideview.SlideView;

class RouteStartSlideListener implements SlideView.OnSlideCompleteListener {

    final ServiceListAdapter adapter;

    final Rota route;

    RouteStartSlideListener(ServiceListAdapter adapter, Rota route) {
        this.adapter = adapter;
        this.route = route;
    }

    @Override
    public void onSlideComplete(SlideView slideView) {
        // Any exception while vibrating is ignored so the slide still goes on.
        try {
            Vibrator v = (Vibrator) slideView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
        } catch (Exception ig){}
        // ask for confirmation when this is not the first route by start time
        List<Rota> rotas = Rota.listAll(Rota.class, "start_at");
        // Example: routes A (08:00) and B (10:00) are listed by start_at. Sliding B finds A first
        // and asks; sliding A, or having a single route, starts at once.
        if ((rotas.size()>1) && !rotas.get(0).getIdCloud().equals(route.getIdCloud())) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(adapter.context);
            builder.setMessage(R.string.route_pends_routes_first).setCancelable(false)
                    .setPositiveButton(R.string.route_pends_routes_first_yes, new RouteStartConfirmListener(this))
                    .setNegativeButton(R.string.route_pends_routes_first_no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }

                    })
                    .show();
        } else {
            adapter.startRoute(route);
        }
    }
}
