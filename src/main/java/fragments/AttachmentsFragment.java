package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;

import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.MyApplicationClass;
import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.entidades.Anexo;
import com.ralterio.vuuptdriver.entidades.Servico;

import app.api.LabelItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Second tab of DetalheServico: the attachments (Anexo rows) of MyApplicationClass.servico. The
 * list reloads when the tab resumes and on the "refreshListViewAnexos" event, and each load posts
 * "qtdAnexo" with the count, which DetalheServico appends to the tab title.
 */
public class AttachmentsFragment extends Fragment {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anexos, container, false);
        listView = view.findViewById(R.id.listViewAnexos);
        listView.setEmptyView(view.findViewById(R.id.txtAnexosVazio));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    // Loaded here rather than in onStart: the activity registers for "qtdAnexo" in its own onStart,
    // after its fragments have started, and resumes before them.
    @Override
    public void onResume() {
        super.onResume();
        loadAnexos();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvento(LabelItem labelItem) {
        if (labelItem.label.equals("refreshListViewAnexos")) {
            loadAnexos();
        }
    }

    private void loadAnexos() {
        Servico servico = MyApplicationClass.servico;
        if (servico == null || listView == null) {
            return;
        }
        List<Anexo> anexos = SugarRecord.find(Anexo.class, "order_id = ?", servico.getIdCloud());
        List<Map<String, String>> rows = new ArrayList<>();
        for (Anexo anexo : anexos) {
            Map<String, String> row = new HashMap<>();
            // Types are the capture screens' names (note, photo, signature, document, barcode,
            // qrcode), shown with the same labels as the add-attachment menu.
            int label = getResources().getIdentifier("anexo_" + anexo.getType(), "string", requireContext().getPackageName());
            row.put("type", label != 0 ? getString(label) : String.valueOf(anexo.getType()));
            row.put("content", anexo.getContent());
            rows.add(row);
        }
        listView.setAdapter(new SimpleAdapter(requireContext(), rows, android.R.layout.simple_list_item_2,
                new String[]{"type", "content"}, new int[]{android.R.id.text1, android.R.id.text2}));
        EventBus.getDefault().post(new LabelItem("qtdAnexo", String.valueOf(anexos.size())));
    }
}
