/*
 * Stores the player's name, id, a first-loading flag and a level string in one private preferences
 * file. Each setter writes a single key and commits it at once. Getters return null for a missing
 * string and false for a missing flag.
 */
package in.dradano.shikaku.data;

import android.content.Context;
import android.content.SharedPreferences;

public class PlayerPreferences {

    SharedPreferences prefs;

    /**
     * Created once in the constructor and reused by every setter, so each commit also writes
     * anything put earlier and not yet committed.
     */
    SharedPreferences.Editor editor;

    Context context;

    public PlayerPreferences(Context context){
        this.context = context;
        // Any code that opens the name "FirstReading" reads and writes these same keys.
        prefs = this.context.getSharedPreferences("FirstReading",Context.MODE_PRIVATE);
        editor = prefs.edit();
    }


    public void setPlayerName(String PlayerName){
        this.editor.putString("player_name",PlayerName);
        // commit writes synchronously and blocks until the value is stored.
        editor.commit();
    }

    public String  getPlayerName(){
        return prefs.getString("player_name",null);
    }

    public void setPlayerId(String playerId){
        this.editor.putString("player_id", playerId);
        editor.commit();
    }

    public String  getPlayerId(){
        return prefs.getString("player_id",null);
    }

    public void setFirstLoading(boolean firstLoading){
        this.editor.putBoolean("first_loading",firstLoading);
        editor.commit();
    }

    public boolean getFirstLoading(){
        return  prefs.getBoolean("first_loading",false);
    }

    public void setLevel(String level){
        this.editor.putString("level",level);
        editor.commit();
    }


}
