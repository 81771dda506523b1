/*
 * Click handler for a service row's directions button. It opens a dialog with the service's own
 * location on one map and, when the sender client is stored locally, the sender's location on a
 * second map. Each MapView loads asynchronously through a ready callback that calls back into the
 * adapter's showMap, which needs the adapter and position held here. The adapter's shared
 * lastClickTime debounces it together with the adapter's other buttons.
 */
package app.api;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.android.gms.maps.MapView;
import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.entidades.Cliente;

import java.util.List;

class DirectionsClickListener implements View.OnClickListener {

    final ServiceListAdapter adapter;

    /**
     * Index into adapter.servicos fixed at bind time. ServiceMapReadyCallback reads the service at
     * this index when its map loads.
     */
    final int position;

    DirectionsClickListener(ServiceListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Ignores taps within 2000 ms of the last debounced tap on any adapter button: a tap 1500
        // ms after another returns at once.
        if (SystemClock.elapsedRealtime() - adapter.lastClickTime < 2000){
            return;
        }
        adapter.lastClickTime = SystemClock.elapsedRealtime();
        // The dialog opens when either coordinate is set. With both null, a long toast is shown
        // instead.
        if(adapter.servicos.get(position).getLatitude() != null || adapter.servicos.get(position).getLongitude() != null) {

            LayoutInflater layoutInflaterAdb = (LayoutInflater)adapter.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // slider1 is looked up in the static hostActivity, the activity passed to the most
            // recently built adapter.
            View dialogView = layoutInflaterAdb.inflate(R.layout.item_slider_servico, (ViewGroup) ServiceListAdapter.hostActivity.findViewById(R.id.slider1));

            MapView mMapView = (MapView) dialogView.findViewById(R.id.service_map);
            MapView mMapView2 = (MapView) dialogView.findViewById(R.id.service_map_2);
            CardView layMap2 =  (CardView) dialogView.findViewById(R.id.slider_3);
            // The sender card starts hidden and is shown only when a matching sender client
            // exists.
            layMap2.setVisibility(View.GONE);
            TextView addr_2 = (TextView) dialogView.findViewById(R.id.addr_2);
            TextView addr_1 = (TextView) dialogView.findViewById(R.id.endereco);

            // count is checked first so that find(...).get(0) below has a row. The first matching
            // client is used.
            if(adapter.servicos.get(position).getSenderId() != null && Cliente.count(Cliente.class, "id_cloud = ?", new String[]{adapter.servicos.get(position).getSenderId()}) > 0){
                List<Cliente> clientes = Cliente.find(Cliente.class, "id_cloud = ?", adapter.servicos.get(position).getSenderId());
                final Cliente senderCliente = clientes.get(0);
                layMap2.setVisibility(View.VISIBLE);
                addr_2.setText(senderCliente.getAddress());
                // MapView needs onCreate forwarded before getMapAsync. Null means no saved state.
                mMapView2.onCreate(null);
                mMapView2.getMapAsync(new ClientMapReadyCallback(this, senderCliente));
            }

            addr_1.setText(adapter.servicos.get(position).getAddress());
            mMapView.onCreate(null);
            mMapView.getMapAsync(new ServiceMapReadyCallback(this));

            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(adapter.context);
            builder.setView(dialogView).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            }).show();
        } else {
            Toast.makeText(adapter.context, adapter.context.getString(R.string.ainda_nao_setado), Toast.LENGTH_LONG).show();
        }
    }
}
