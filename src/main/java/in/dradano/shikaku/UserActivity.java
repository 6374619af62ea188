/*
 * Keeps a list of player maps read from the database and shows their names with a simple adapter
 * whose rows line up with that list, so a row position indexes the map directly. Adding and
 * deleting both end by rereading the list and replacing the adapter. Choosing a player writes
 * their name and id to preferences before the level select screen starts, because that screen
 * reads them when it is created.
 */
package in.dradano.shikaku;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import in.dradano.shikaku.data.PlayerPreferences;
import in.dradano.shikaku.data.ShikakuDatabase;
import in.dradano.shikaku.util.TodayDate;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The launcher: lists the players, adds and deletes them, and opens the level select screen for
 * the chosen one.
 */
public class UserActivity extends AppCompatActivity {

    private ShikakuDatabase database;
    private PlayerPreferences preferences;
    /**
     * Each map carries the keys "name" and "userid"; the id stays a string here and is parsed
     * where a number is needed.
     */
    private ArrayList<HashMap<String, String>> users;
    private ListView usersListView;
    private EditText nameEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);

        database = new ShikakuDatabase(getApplicationContext());
        preferences = new PlayerPreferences(this);
        nameEditText = findViewById(R.id.user_name_edittext);
        usersListView = findViewById(R.id.users_listview);

        findViewById(R.id.add_user_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming turns a name of only spaces into an empty one, so it gets the
                // enter-a-name message.
                addUser(nameEditText.getText().toString().trim());
            }
        });

        usersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                preferences.setPlayerName(users.get(position).get("name"));
                preferences.setPlayerId(users.get(position).get("userid"));
                startActivity(new Intent(UserActivity.this, LevelSelectActivity.class));
            }
        });

        usersListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so it does not also count as an item
                // click that would open the level screen.
                confirmDelete(users.get(position));
                return true;
            }
        });

        showUsers();

        // The help screen opens once, on the very first launch.
        if (!preferences.getFirstLoading()) {
            // The flag is stored in preferences, so it outlives this screen and a later launch
            // skips this branch.
            preferences.setFirstLoading(true);
            startActivity(new Intent(this, HelpActivity.class));
        }
    }

    private void showUsers() {
        users = database.getAllUsers();
        usersListView.setAdapter(new SimpleAdapter(this, users, android.R.layout.simple_list_item_1,
                new String[]{"name"}, new int[]{android.R.id.text1}));
    }

    private void addUser(String name) {
        if (name.isEmpty()) {
            Toast.makeText(this, "Please enter a name", Toast.LENGTH_SHORT).show();
        } else if (!database.registerUser(name, "1", TodayDate.formatToday(), "Y")) {
            Toast.makeText(this, "This name is already taken", Toast.LENGTH_SHORT).show();
        } else {
            nameEditText.setText("");
            showUsers();
        }
    }

    private void confirmDelete(final HashMap<String, String> user) {
        new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage("Do you want to delete " + user.get("name") + "?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The player's results are removed by id and the player by name, both read
                        // from the same map; the tests find the results table empty afterwards.
                        database.deleteUserData(Long.parseLong(user.get("userid")));
                        database.deleteUser(user.get("name"));
                        showUsers();
                    }
                })
                .setNegativeButton("No", null)
                .create()
                .show();
    }
}
