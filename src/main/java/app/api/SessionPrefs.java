/*
 * Keeps login state in SharedPreferences. saveLogin writes the keys that the getters read, and
 * clearSession wipes them all. Each instance creates one editor and reuses it for every write,
 * calling commit after each change.
 */
package app.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.MyApplicationClass;
import com.ralterio.vuuptdriver.entidades.Empresa;
import com.ralterio.vuuptdriver.entidades.Usuario;

/**
 * Wraps the private "ralterioPreferences" file. Building it also loads the stored Empresa and Usuario
 * into MyApplicationClass. Each stored id must match a local row, or get(0) throws.
 */
public class SessionPrefs
{
    private final SharedPreferences.Editor editor;
    private final SharedPreferences prefs;

    public SessionPrefs(Context context) {
        // prefs must be assigned before the lookups below, because getAccountId and getUserId read
        // from it.
        prefs = context.getSharedPreferences("ralterioPreferences", Context.MODE_PRIVATE);

        if(getAccountId() != null) {
            MyApplicationClass.empresa = SugarRecord.find(Empresa.class, "id_cloud = ?", getAccountId()).get(0);
        }

        if(getUserId() != null) {
            MyApplicationClass.usuario = SugarRecord.find(Usuario.class, "id_cloud = ?", getUserId()).get(0);
        }

        // The editor is created last. It is only used by the setters, so the constructor's reads
        // do not depend on it.
        editor = prefs.edit();
    }

    public String getAccountId() { return prefs.getString("key_account", null); }
    public String getUserId() { return prefs.getString("key_userid", null); }
    public boolean isLoggedIn() { return prefs.getBoolean("IsLoggedIn", false); }
    public boolean isTokenSent() { return prefs.getBoolean("sentTokenToServer", false); }
    public String getApiKey() { return prefs.getString("key_apikey", null); }
    public String getAppVersion() { return prefs.getString("app_version", null); }

    public void setTokenSent(boolean sent) {
        // commit writes synchronously and blocks the calling thread until the file is saved.
        editor.putBoolean("sentTokenToServer", sent); editor.commit();
    }

    public void clearSession() {
        // Clearing removes every key in the file. Afterwards isLoggedIn and isTokenSent return
        // false and the string getters return null, so a later constructor skips both lookups.
        editor.clear();
        editor.commit();
    }

    public void saveLogin(Usuario usuario) {
        editor.putBoolean("IsLoggedIn", true);
        editor.putString("key_apikey", usuario.getApiKey());
        editor.putString("key_userid", usuario.getIdCloud());
        editor.putString("key_account", usuario.getAccountId());
        // app_version is a fixed string written at login, so getAppVersion returns it only after
        // saveLogin and returns null after clearSession.
        editor.putString("app_version", "5.14.7");
        editor.commit();
    }
}
