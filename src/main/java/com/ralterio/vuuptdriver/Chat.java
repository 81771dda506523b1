/*
 * Shows the locally stored chat channels as a list and opens a conversation screen for the channel
 * the user picks. When the activity is launched from a message notification, it first looks up
 * that channel, works out its title and starts the conversation at once, then still builds the
 * list underneath. loadDialogs reads each channel, its linked people and its newest text from the
 * SugarRecord tables and replaces the adapter's items. The list reloads on every resume, and also
 * on a "refreshChatConversation" event, which only arrives between onStart and onStop because the
 * EventBus registration follows that window.
 */
package com.ralterio.vuuptdriver;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.orm.SugarRecord;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.dialogs.DialogsList;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;
import com.ralterio.vuuptdriver.chat.entidades.Canal;
import com.ralterio.vuuptdriver.chat.entidades.CanalPessoa;
import com.ralterio.vuuptdriver.chat.entidades.Pessoa;
import com.ralterio.vuuptdriver.chat.entidades.Texto;

import androidx.appcompat.app.AppCompatActivity;

import model.ChatUser;
import model.DialogItem;
import model.MessageItem;

import app.api.AppUtils;
import app.api.LabelItem;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Chat extends AppCompatActivity {

    /**
     * Created in onCreate and filled by loadDialogs, which relies on it already existing; the
     * lifecycle runs onCreate before the first onResume.
     */
    private DialogsListAdapter dialogsAdapter;
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        /*
         * A aplicação foi aberta por click em uma notificação de mensagem
         * */
        Intent mainIntent = getIntent();
       // The flag defaults to false, so an ordinary launch skips straight to the toolbar and list
       // setup.
       if(mainIntent.getBooleanExtra("chatNotification",false)){
            String dialogId = mainIntent.getStringExtra("chatChannelId");
            Canal canal = null;
            try {
                // If no channel matches the id, get(0) throws; the catch reports the error and
                // finishes the activity.
                canal = SugarRecord.<Canal>find(Canal.class,"id_cloud = ?",dialogId).get(0);
            }catch (Exception e){
                MyApplicationClass.sdkClient.error(e,"(versao 5.10.3) - Erro ao abrir o Chat");
                finish();
                // Returning here stops onCreate before the toolbar and list are set up, since the
                // activity is already finishing.
                return;
            }
            String friendlyName = canal.getFriendlyName();
            if(canal.getType().equals("direct")){
                Pessoa pessoa = null;
                List<CanalPessoa> lista = SugarRecord.<CanalPessoa>find(CanalPessoa.class,"canal_id_cloud = ?",canal.getIdCloud());
                // For a direct channel the title comes from the last linked person the loop finds;
                // with none stored yet it keeps the channel's friendly name.
                for (CanalPessoa cp : lista){
                    pessoa = SugarRecord.<Pessoa>find(Pessoa.class,"id_cloud = ?",cp.getPessoaIdCloud()).get(0);
                }
                if (pessoa != null) friendlyName = pessoa.getName();
            }
            // An agent channel always gets the localized central title, whatever name was chosen
            // above.
            if(canal.getType().equals("agent")){
                friendlyName = getString(R.string.chat_central);
            }
            Intent intent = new Intent(getApplicationContext(), ChatConversation.class);
            intent.putExtra("dialog_id", dialogId);
            intent.putExtra("dialog_title", friendlyName);
            // The conversation opens on top while this activity goes on setting up its list, so
            // backing out of the conversation lands on the channel list.
            startActivity(intent);
        }
        /** Widgets **/
        Toolbar toolbar = findViewById(R.id.chatToolbar);
        toolbar.setTitle("Chat");
        setSupportActionBar(toolbar);
        // The up arrow shown here acts as back through the navigation listener below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        DialogsList dialogsList = findViewById(R.id.dialogsList);
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {
                // Picasso loads each avatar or logo URL asynchronously into the view the list
                // supplies.
                Picasso.get().load(url).into(imageView);
            }
        };

        dialogsAdapter = new DialogsListAdapter<>(imageLoader);
        dialogsList.setAdapter(dialogsAdapter);

        // A tap sends the same two extras as the notification path: the channel id and the name
        // shown in the list.
        dialogsAdapter.setOnDialogClickListener(new DialogsListAdapter.OnDialogClickListener() {
            @Override public void onDialogClick(IDialog dialog) {
                Intent intent = new Intent(getApplicationContext(), ChatConversation.class);
                intent.putExtra("dialog_id", dialog.getId());
                intent.putExtra("dialog_title", dialog.getDialogName());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each time this screen is destroyed, a LabelItem built from "IconeChat" and
        // "cleanMessage" is posted to other subscribers.
        EventBus.getDefault().post(new LabelItem("IconeChat","cleanMessage"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvento(LabelItem event) {
        // Any other label is ignored; the MAIN thread mode lets the reload touch the adapter
        // directly.
        if(event.label.equals("refreshChatConversation")){
            loadDialogs();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means that coming back from a conversation shows its newest
        // message.
        loadDialogs();
    }

    private void loadDialogs() {
        ArrayList<DialogItem> dialogs = new ArrayList<>();
        List<Canal> canais = SugarRecord.listAll(Canal.class);
        for(Canal canal : canais){
            // Every channel's notification is cleared whenever the list loads, using the cloud id
            // parsed as an int, so ids must be numeric.
            MyApplicationClass.notificationManager.cancel(Integer.valueOf(canal.getIdCloud()));
            ArrayList<ChatUser> users = new ArrayList<>();
            List<CanalPessoa> cps = SugarRecord.<CanalPessoa>find(CanalPessoa.class,"canal_id_cloud = ?",canal.getIdCloud());
            for (CanalPessoa cp : cps){
                // Each linked person id is expected to have a stored Pessoa row; the first match
                // is used.
                Pessoa p = SugarRecord.<Pessoa>find(Pessoa.class,"id_cloud = ?",cp.getPessoaIdCloud()).get(0);
                ChatUser cu = new ChatUser(p.getIdCloud(),p.getName(),p.getPhotoUrl(),true);
                users.add(cu);
            }
            String nome = canal.getFriendlyName();
            String logo = "https://cdn.example/images/default/driver.png";
            // Direct channels take the name and avatar of the first linked user, if one is stored.
            // Other channels keep the default logo.
            if(canal.getType().equals("direct") && !users.isEmpty()){
                nome = users.get(0).getName();
                logo = users.get(0).getAvatar();
            }
            if(canal.getType().equals("agent")){
                nome = getString(R.string.chat_central);
            }
            List<Texto> textos = SugarRecord.<Texto>find(Texto.class,"chat_channel_id = ?",
                    new String[]{canal.getIdCloud()},null,"cast (id_cloud as integer) desc",null);
            MessageItem ultimoTexto = null;
            // A channel with no stored texts gets a null last message.
            if(textos.size() > 0){
                Texto texto = textos.get(0);
                // The sender of the newest text is looked up in the same way as the linked people,
                // so a stored Pessoa row is expected for them too.
                Pessoa sender = SugarRecord.<Pessoa>find(Pessoa.class,"id_cloud = ?",texto.getSenderId()).get(0);
                ChatUser chatUserSender = new ChatUser(sender.getIdCloud(),sender.getName(),sender.getPhotoUrl(),true);
                Date data = AppUtils.parseUtcDate(texto.getCreatedAt());
                ultimoTexto = new MessageItem(texto.getIdCloud(),chatUserSender,texto.getBody(),data);
            }
            dialogs.add(new DialogItem(canal.getIdCloud(),nome,logo,users,ultimoTexto,0));
        }
        // The whole list is replaced on each load, so channels deleted from the table disappear
        // from the screen.
        dialogsAdapter.setItems(dialogs);
    }



    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop keeps event delivery limited to the started
        // state.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
