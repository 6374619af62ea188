/*
 * Reads and writes a prebuilt SQLite database with three tables. user_master holds users,
 * level_master holds one summary row per user and level, and level_master_link holds single plays,
 * tied to their summary row by LID = level_master.ID. Most stats methods first look up a user's
 * level_master IDs by level_id and then query level_master_link by those IDs. Every method stores
 * the handle it opens in the shared database field, and most close it before returning.
 */
package in.dradano.shikaku.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShikakuDatabase extends SQLiteAssetHelper {

    /**
     * Overwritten by each method call, so two calls running at once on one instance share and
     * replace this handle.
     */
    private SQLiteDatabase database;

    public ShikakuDatabase(Context context) {
        // SQLiteAssetHelper supplies the database named "Shikaku" from the app's assets, at schema
        // version 1.
        super(context, "Shikaku", null, 1);
    }

    /**
     * Returns "" when no user has this name or when the query throws.
     */
    public String findUserId(String name){
        String userId = "";
        try {
            database = getReadableDatabase();

            String sql = "SELECT ID FROM user_master WHERE name = ?;";
            Log.e("Sql", sql);

            Cursor cursor = database.rawQuery(sql, new String[]{name});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // If several rows share the name, each pass overwrites userId, so the last
                    // row's ID is returned.
                    do {
                        userId = cursor.getString(cursor.getColumnIndex("ID"));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userId;
    }

    /**
     * Inserts a user only when no row has this name yet and returns true only in that case. A
     * duplicate name, or any exception, gives false without writing.
     */
    public boolean registerUser(String userName,String playerLevel,String createdOn,String status)
    {
        boolean result=false;
        try {
            database = getReadableDatabase();
            String sql = "SELECT name FROM user_master WHERE name = ?;";
            Log.e("Sql", sql);

            Cursor cursor = database.rawQuery(sql, new String[]{userName});
            Log.e("CursorCount", String.valueOf(cursor.getCount()));
            if (cursor == null || cursor.getCount() <= 0) {
                Log.e("Cursor", "Null");
                // The existence check runs on the readable handle, and the insert needs the
                // writable one.
                database = getWritableDatabase();

                String quey = "INSERT OR REPLACE INTO user_master (name,player_level,created_on,status) VALUES (?,?,?,?)";
                database.execSQL(quey, new Object[]{userName, playerLevel, createdOn, status});
                database.close();

                result = true;
            }

            cursor.close();
            database.close();
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Address Master Catch: " + e.getMessage());
        }
        return result;
    }

    /**
     * Each user_master row becomes a map with keys "name" and "userid". The list is empty when
     * there are no users or the query throws.
     */
    public ArrayList<HashMap<String,String>> getAllUsers(){
        ArrayList<HashMap<String,String>> users = new ArrayList<HashMap<String, String>>();
        try{
             database = getReadableDatabase();
             Cursor  cursor = database.rawQuery("SELECT * FROM user_master",null);
            if(cursor!=null) {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> usersdata = new HashMap<>();
                        usersdata.put("name", cursor.getString(cursor.getColumnIndex("name")));
                        usersdata.put("userid", cursor.getString(cursor.getColumnIndex("ID")));
                        users.add(usersdata);
                    } while (cursor.moveToNext());
                }

            }

            cursor.close();
            database.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return users;
    }

    // Per level map keys: 1 plays, 2 total time, 3 total accuracy, 4 total stars, 5 level_master ID
    public List<HashMap<Integer,Integer>> getLevelStats(long userID){
       database = getReadableDatabase();

        // A level with no level_master row keeps the default ID 0, so its play query below runs
        // with LID=0.
        int[] levelIds = new int[3];
        for(int i=1;i<=3;i++) {
            Cursor cursor1 = database.query("level_master", new String[]{"ID"}, "user_id=" + userID + " AND level_id=" + i, null, null, null, null);
            if (cursor1 != null && cursor1.getCount() > 0) {
                cursor1.moveToFirst();
                levelIds[i - 1] = cursor1.getInt(cursor1.getColumnIndex("ID"));
            }
            if (cursor1 != null) {
                cursor1.close();
            }
        }

        List<HashMap<Integer,Integer>> data = new ArrayList<>();

        Cursor cursor=null;
        String[] colums = {"timetaken","accuracy","starsearned"};
        for (int i = 0; i < levelIds.length; i++) {
            HashMap<Integer, Integer> finaldata = new HashMap<>();
            cursor = database.query("level_master_link", colums, "LID=" + levelIds[i], null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int totalLevelPlays = cursor.getCount();
                long dbtotalTimeTaken = 0;
                int dbTotalAccuracy = 0;
                int dbTotalStarEarned = 0;
                do {
                    // timetaken is read as text and parsed, so a non-numeric value throws out of
                    // this method.
                    dbtotalTimeTaken += Long.parseLong(cursor.getString(cursor.getColumnIndex("timetaken")));
                    dbTotalAccuracy += cursor.getInt(cursor.getColumnIndex("accuracy"));
                    dbTotalStarEarned += cursor.getInt(cursor.getColumnIndex("starsearned"));
                } while (cursor.moveToNext());
                // Example: two plays with times 30 and 45, accuracy 80 and 90, and stars 2 and 3
                // give {1:2, 2:75, 3:170, 4:5, 5:the level_master ID}. The time sum is cast down
                // to int.
                finaldata.put(1, totalLevelPlays);
                finaldata.put(2, (int) dbtotalTimeTaken);
                finaldata.put(3, dbTotalAccuracy);
                finaldata.put(4, dbTotalStarEarned);
                finaldata.put(5,levelIds[i]);
                data.add(finaldata);
            } else {
                // -1 in keys 1 to 4 marks a level with no plays, while key 5 still carries the
                // looked-up ID, which may be 0.
                finaldata.put(1, -1);
                finaldata.put(2, -1);
                finaldata.put(3, -1);
                finaldata.put(4, -1);
                finaldata.put(5,levelIds[i]);
                data.add(finaldata);
            }

            if(cursor!=null)
                cursor.close();
        }


        database.close();

        return data;

    }

    /**
     * Sums the stars earned over all plays of level_id 1 to 4 for this user.
     */
    public int getTotalStars(long userID){
        database = getReadableDatabase();

        int[] levelIds = new int[4];
        Cursor cursor = null;
        for(int i=0;i<levelIds.length;i++) {
            cursor = database.query("level_master", new String[]{"ID"}, "user_id = " + userID + " and level_id = " + (i + 1), null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                levelIds[i] = cursor.getInt(cursor.getColumnIndex("ID"));
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        int totalStars = 0;

        for(int levelId :levelIds){
            String[] colums = {"SUM(starsearned) as starsearned"};
            cursor = database.query("level_master_link",colums,"LID = "+levelId,null,null,null,null);
            // A SUM query returns one row even when no plays match, so this branch runs for every
            // level.
            if(cursor!=null && cursor.getCount()>0){
                cursor.moveToFirst();
                int stars = cursor.getInt(cursor.getColumnIndex("starsearned"));
                totalStars = totalStars + stars;
            }
            if(cursor!=null)
                cursor.close();
        }

        database.close();

        return totalStars;




    }

    /**
     * Same lookups as getTotalStars, but keeps each level's sum apart: index i holds level i+1.
     * Example: sums {3, 0, 5, 0} here give 8 from getTotalStars.
     */
    public int[] getStarsPerLevel(long userID) {
        this.database = getReadableDatabase();
        int[] levelIds = new int[4];
        Cursor cursor = null;

        for (int i = 0; i < levelIds.length; ++i) {
            cursor = this.database.query("level_master", new String[]{"ID"}, "user_id = " + userID + " and level_id = " + (i + 1), null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                levelIds[i] = cursor.getInt(cursor.getColumnIndex("ID"));
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        int[] stars = new int[4];

        for(int i = 0; i < levelIds.length; ++i) {
            String[] colums = new String[]{"SUM(starsearned) as starsearned"};
            cursor = this.database.query("level_master_link", colums, "LID = " + levelIds[i], null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                stars[i] = cursor.getInt(cursor.getColumnIndex("starsearned"));
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        this.database.close();
        return stars ;
    }

    public Cursor getLevelPlayHistory(int levelID) {
        Cursor history = null;
        this.database = getReadableDatabase();
        // ID is aliased to _id, the column name that Android cursor adapters require.
        String[] columns = new String[]{"ID AS _id","COUNT(ID) AS plays", "played_on", "SUM(timetaken) AS total_time_taken", "SUM(accuracy) AS total_accuracy", "SUM(starsearned) AS total_stars"};
        // The GROUP BY and ORDER BY clauses ride inside the selection string, because query places
        // it after WHERE. This yields one row per calendar day of played_on, newest day first,
        // with that day's play count and sums.
        String where = "LID=" + levelID + " GROUP BY DATE(played_on) ORDER BY DATE(played_on) DESC";
        Cursor cursor = this.database.query("level_master_link", columns, where, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            // The caller receives the open cursor and must close it; null is returned when the
            // level has no plays.
            history = cursor;
            this.database.close();
        } else  {
            if (cursor != null)
                cursor.close();

            this.database.close();
        }

        return history;
    }

    /**
     * Removes user_master rows with this name and returns true if at least one went. The user's
     * level_master and level_master_link rows are left in place; deleteUserData removes those.
     */
    public boolean deleteUser(String name){
        boolean result=false;
       try{
           database=getWritableDatabase();
           int rows=0;
           rows= database.delete("user_master","name = ?",new String[]{name});
           if(rows>0){
               result=true;
           }
           database.close();
       }
       catch (Exception e){
           e.printStackTrace();
       }
        return result;
    }

    /**
     * Gathers the user's level_master IDs for levels 1 to 4 before deleting anything. The play
     * rows in level_master_link reach a user only through these IDs, so they must be read before
     * level_master is cleared.
     */
    public int deleteUserData(long userID) {
        this.database = getWritableDatabase();
        int[] levelIds = new int[4];
        Cursor cursor = null;
        cursor = this.database.query("level_master", new String[]{"ID"}, "user_id =" + userID + " AND (level_id =1 OR level_id =2 OR level_id =3 OR level_id =4)", null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            for(int i = 0; i < cursor.getCount(); ++i) {
                levelIds[i] = cursor.getInt(cursor.getColumnIndex("ID"));
                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        // Slots with no matching level have ID 0, so this condition also matches any link rows
        // with LID 0.
        this.database.delete("level_master_link", "LID =" + levelIds[0] + " OR LID =" + levelIds[1] + " OR LID =" + levelIds[2] + " OR LID =" + levelIds[3], null);
        // Deletes this user's level_master rows for all levels, not only 1 to 4. Returns that row
        // count.
        int rows = this.database.delete("level_master", "user_id=" + userID, null);
        this.database.close();
        return rows;
    }

    /**
     * levelId is matched against level_master.ID, not against level_id 1 to 4. Plays of that row
     * dated before today minus days are deleted, and the method always returns true.
     */
    public boolean clearOldPlays(long levelId, int days) {
        int[] levelIds = new int[3];
        this.database = getWritableDatabase();
        String[] columns = new String[]{"ID"};
        Cursor cursor = this.database.query("level_master", columns, "ID = " + levelId, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            for(int i = 0; i < cursor.getCount(); ++i) {
                levelIds[i] = cursor.getInt(cursor.getColumnIndex("ID"));
                cursor.moveToNext();
            }
        }

        if (cursor != null)
            cursor.close();

        // Example: days = 7 builds DATE('now', '-7 days'), a YYYY-MM-DD text value. played_on is
        // compared to it as text, so it must begin in that same date format.
        String where = "DATE('now', '-" + days + " days')";

        for(int i = 0; i <levelIds.length; ++i) {
            this.database.delete("level_master_link", "played_on  < " + where + " AND LID = " + levelIds[i], null);
        }

        this.database.close();
        return true;
    }

    public long saveLevelResult(int levelId, int userId, long tableId, long timeTaken, int stars, int accuracy, String dateTime) {
        this.database = getWritableDatabase();
       // An empty column array makes the query select every column of the level_master row.
       Cursor cursor = this.database.query("level_master", new String[0], "level_id = " + levelId + " and user_id = " + userId, null, null, null, null);
        int  totalPlayCount = 0;
        int totalTimeTaken = 0;
        float totalAccuracy = 0.0F;
        int totalStarsEarned = 0;
        int lid = 0;
        // When the user has no summary row for this level yet, every total stays 0 and lid stays 0
        // until the insert below.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            totalPlayCount = cursor.getInt(cursor.getColumnIndex("total_played_count"));
            totalTimeTaken = Integer.parseInt(cursor.getString(cursor.getColumnIndex("total_timetaken")));
            totalAccuracy = cursor.getInt(cursor.getColumnIndex("total_accuracy"));
            totalStarsEarned = cursor.getInt(cursor.getColumnIndex("total_stars_earned"));
            lid = cursor.getInt(cursor.getColumnIndex("ID"));
        }

        if (cursor != null) {
            cursor.close();
        }

        ContentValues values = new ContentValues();
        // level_id and user_id are set only when a new summary row will be inserted; an update
        // finds the row by those columns instead.
        if (totalPlayCount == 0) {
            values.put("level_id", levelId);
            values.put("user_id", userId);
        }

        // -1 means a new play record, otherwise the level_master_link row to update
        if (tableId == -1L) {
            values.put("total_played_count", totalPlayCount + 1);
        }

        // The play count rises only for a new play, but time, accuracy and stars are added on
        // every call. Example: totals 2, 100, 170 and 5, plus a new play of 40, 90 and 3, give 3,
        // 140, 260 and 8.
        values.put("total_timetaken", totalTimeTaken + timeTaken);
        values.put("total_accuracy", totalAccuracy + accuracy);
        values.put("total_stars_earned", totalStarsEarned + stars);
        values.put("played_on", dateTime);
        values.put("status", "Y");
        if (totalPlayCount == 0) {
            // The new row's ID becomes lid, so the play row below can point at it.
            lid = (int)this.database.insert("level_master", null, values);
        } else {
            this.database.update("level_master", values, "user_id = " + userId + " and level_id = " + levelId, null);
        }

        ContentValues cv1 = new ContentValues();
        cv1.put("LID", lid);
        cv1.put("level_id", levelId);
        cv1.put("timetaken", timeTaken);
        cv1.put("accuracy", accuracy);
        cv1.put("starsearned", stars);
        cv1.put("played_on", dateTime);
        cv1.put("status", "Y");
        // For an existing play, this returns the number of rows updated. For a new play, it
        // returns the new level_master_link row ID, or -1 if the insert fails.
        return tableId != -1L ? this.database.update("level_master_link", cv1, "ID = " + tableId, null) : this.database.insert("level_master_link", null, cv1);
    }
}
