/*
 * Shows a list of Servico rows as short cards. Each card holds the service title, the client name
 * looked up locally by customer id, and icons that open details or AppUtils dialogs. The
 * constructor checks once whether a ChecklistRuleTrigger with trigger "manually" exists, and that
 * flag decides for the adapter's lifetime whether the checklist icon appears. Click handlers read
 * services.get(position) when clicked, so they act on whatever the list holds at that index by
 * then.
 */
package app.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.DetalheServico;
import com.ralterio.vuuptdriver.MyApplicationClass;
import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.entidades.ChecklistRuleTrigger;
import com.ralterio.vuuptdriver.entidades.Cliente;
import com.ralterio.vuuptdriver.entidades.Servico;

import java.util.List;

import com.mikepenz.iconics.IconicsDrawable;

public class ShortServiceListAdapter extends RecyclerView.Adapter<ShortServiceHolder> {
    /**
     * A public list that bindings index by adapter position. Changing it without notifying the
     * adapter leaves the cards out of sync with it.
     */
    public List<Servico> services;
    private Context context;
    private Activity activity;

    // Ícone de checklist só aparece se existir regra com gatilho "manually"
    private boolean hasManualTrigger = false;
    @Override
    public ShortServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_short_service_card, parent, false);

        return new ShortServiceHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ShortServiceHolder holder, final int position) {
        // Reset to VISIBLE first because holders are reused. Either check below can then hide the
        // row. For example, a service with status "arrived" but isJoinMain "true" ends up hidden.
        holder.actionRow.setVisibility(View.VISIBLE);
        if(!services.get(position).getStatus().equals("arrived")) {
            holder.actionRow.setVisibility(View.GONE);
        }

        // isJoinMain is a string compared with "true", not a boolean.
        if(services.get(position).getIsJoinMain().equals("true")) {
            holder.actionRow.setVisibility(View.GONE);
        }

        // Only the last row hides the divider. With 3 services, that is position 2.
        if(this.getItemCount() == (position+1)) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Looks up the client by the service's customer id. If no local row matches, get(0) throws
        // IndexOutOfBoundsException and the bind fails.
        List<Cliente> clientes = SugarRecord.find(Cliente.class, "id_cloud = ?", services.get(position).getCustomerId());

        Cliente clienteSelecionado = clientes.get(0);

        holder.subtitleText.setText(services.get(position).getTitle());
        holder.titleText.setText(clienteSelecionado.getName());

        // Click listeners are attached only for arrived services, the same case in which the
        // action row stays visible.
        if(services.get(position).getStatus().equals("arrived")) {
            holder.doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.confirmFinishService(services.get(position), context, activity);
                }
            });
            holder.notDoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.showFailedServiceDialog(services.get(position), context, activity);
                }
            });
        }

        // The three icons share one style: a FontAwesome glyph in colorPrimary at 40dp with 6dp
        // padding, built anew on each bind.
        IconicsDrawable detailsIcon = new IconicsDrawable(context)
                .icon(FontAwesome.Icon.faw_info)
                .color(context.getResources().getColor(R.color.colorPrimary))
                .sizeDp(40)
                .paddingDp(6);

        holder.detailsButton.setImageDrawable(detailsIcon);

        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected service goes through the shared MyApplicationClass.servico field,
                // because the intent carries only the isChild flag. Results come back to the
                // activity with request code 0.
                MyApplicationClass.servico = services.get(position);
                Intent intent = new Intent(context, DetalheServico.class);
                intent.putExtra("isChild", true);
                activity.startActivityForResult(intent, 0);
            }
        });

        IconicsDrawable reportIcon = new IconicsDrawable(context)
                .icon(FontAwesome.Icon.faw_exclamation_triangle)
                .color(context.getResources().getColor(R.color.colorPrimary))
                .sizeDp(40)
                .paddingDp(6);

        holder.reportButton.setImageDrawable(reportIcon);

        holder.reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showEventReportDialog(services.get(position), context, activity);
            }
        });

        // hasManualTrigger is fixed at construction, so the checklist icon is either shown on all
        // cards or hidden on all of them.
        if(hasManualTrigger) {
            IconicsDrawable checkIcon = new IconicsDrawable(context)
                    .icon(FontAwesome.Icon.faw_list_alt)
                    .color(context.getResources().getColor(R.color.colorPrimary))
                    .sizeDp(40)
                    .paddingDp(6);

            holder.checklistButton.setImageDrawable(checkIcon);

            holder.checklistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.showManualChecklistDialog(services.get(position), context, activity);
                }
            });
        } else {
            holder.checklistButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing instead of failing.
        return (services != null) ? services.size() : 0;
    }

    public ShortServiceListAdapter(List<Servico> services, Context appContext, Activity act){
        this.services = services;
        this.context = appContext;
        this.activity = act;

        // Queried once here, not per bind. A manual trigger added later is not reflected until a
        // new adapter is created.
        List<ChecklistRuleTrigger> checkList = SugarRecord.find(
                ChecklistRuleTrigger.class, "trigger = ?", "manually");

        if(checkList.size() > 0) {
            hasManualTrigger = true;
        }
    }
}
