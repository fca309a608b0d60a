/*
 * Keeps the coin balance as the int "coins" in the private "user" SharedPreferences file, reached
 * through a shared instance. Each call reads the file afresh from its context and writes with
 * commit(); addCoins and costCoins return the new balance, and isCoinEnough is the separate check,
 * since costCoins applies no lower bound.
 */
package com.cyterex.crazychina.network;

import android.content.Context;
import android.content.SharedPreferences;

public class UserCoinsManager {
    static String TAG = "UserCoinsManager";

    private static UserCoinsManager instance = new UserCoinsManager();

    public static void main(String[] args) {

    }

    public static UserCoinsManager getInstance() {
        if (instance == null) {
            instance = new UserCoinsManager();
        }
        return instance;
    }



    /**
     * Sets the balance to 200, replacing whatever was stored.
     */
    public void init(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("coins", 200);
        editor.commit();
    }


    public int queryCoins(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // 0 when coins has never been written.
        int coins=preferences.getInt("coins", 0);
        return coins;

    }

    public int addCoins(Context context, int coins) {
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        int old_coins=preferences.getInt("coins", 0);

        int new_coins=old_coins+coins;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("coins", new_coins);
        editor.commit();
        return new_coins;

    }

    public int costCoins(Context context, int coins) {
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        int old_coins=preferences.getInt("coins", 0);

        // No floor: a balance of 50 minus 80 stores and returns -30.
        int new_coins=old_coins-coins;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("coins", new_coins);
        editor.commit();
        return new_coins;

    }

    public boolean isCoinEnough(Context context, int coins) {
        SharedPreferences preferences = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        int old_coins=preferences.getInt("coins", 0);

        // Equal counts as enough: a balance of 80 and a cost of 80 returns true.
        if(old_coins<coins){
            return false;
        }else {
            return true;
        }
    }

}
