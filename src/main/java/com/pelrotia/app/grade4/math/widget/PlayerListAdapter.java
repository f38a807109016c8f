/*
 * Lists players as rows that each hold a name and an action icon. A row whose name equals the
 * add_new_player string becomes the add row. The current player's name is shown in white. The view
 * tags carry what onClick needs: "ADD_PLAYER" for the add row, the list position on the name and
 * the player id on the icon. Tapping a player's name sends a local broadcast. Tapping the add row
 * opens AddPlayerActivity, and tapping a player's icon opens EditPlayerActivity.
 */
package com.pelrotia.app.grade4.math.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.AddPlayerActivity;
import com.pelrotia.app.grade4.math.EditPlayerActivity;
import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.model.Lifelines;
import com.pelrotia.app.grade4.math.util.Preferences;
import com.pelrotia.app.grade4.math.util.SoundPlayer;
import com.pelrotia.app.grade4.math.util.display.FontUtils;

import java.util.List;

public class PlayerListAdapter extends BaseAdapter implements View.OnClickListener {

    private final LayoutInflater inflater;
    private final List<Lifelines> players;
    /**
     * Read on every bind to find which player is current, using the "player_id" key.
     */
    private final Preferences prefs;

    /**
     * Creates a new player list adapter.
     *
     * @param context the context
     * @param names   the list of players
     */
    public PlayerListAdapter(Context context, List<Lifelines> names) {
        inflater = LayoutInflater.from(context);
        this.players = names;
        prefs = Preferences.getInstance(context);
    }

    public Lifelines getPlayer(int i) {
        return players.get(i);
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return players.size();
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return getPlayer(position);
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.player, null);
            holder.nameView = (TextView) view.findViewById(R.id.playerName);
            holder.actionView = (ImageView) view.findViewById(R.id.action);
            // Listeners are set once at inflation, because the adapter is the listener for every
            // row and the tags identify the row.
            holder.actionView.setOnClickListener(this);
            holder.nameView.setOnClickListener(this);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String playerId;
        String playerName = players.get(position).getName();
        holder.nameView.setText(playerName);
        holder.nameView.setTypeface(FontUtils.getTypeface());

        // set active color
        if (playerName.equals(view.getResources().getString(R.string.add_new_player))) {
            holder.actionView.setImageResource(R.drawable.addnewplayer_popup_players);
            holder.nameView.setTextColor(view.getResources().getColor(R.color.light_grey));
            holder.actionView.setTag("ADD_PLAYER");
            holder.nameView.setTag("ADD_PLAYER");
        } else {
            holder.actionView.setImageResource(R.drawable.pencil_popup_players);
            // The icon's tag is the player id as a string, while the name's tag is the Integer
            // position. onClick tells the two apart by the view id.
            playerId = Long.toString(players.get(position).getId());
            if (players.get(position).getId() == prefs.getLong("player_id")) {
                holder.nameView.setTextColor(view.getResources().getColor(R.color.white));
            } else {
                holder.nameView.setTextColor(view.getResources().getColor(R.color.light_grey));
            }
            holder.actionView.setTag(playerId);
            holder.nameView.setTag(position);
        }
        return view;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // The tag is either "ADD_PLAYER", a position or a player id, so it is turned into a string
        // before any comparison.
        String id = view.getTag().toString();
        // The row's context must be an Activity, because the cast here and startActivity depend on
        // it.
        Activity activity = (Activity) view.getContext();
        SoundPlayer.playSound(activity, R.raw.click);
        Intent i;
        if (view.getId() == R.id.playerName && !id.equals("ADD_PLAYER")) {
            // Here the tag is the list position, so the player and its id are looked up by index.
            long player_id = players.get(Integer.parseInt(id)).getId();
            i = new Intent("Player name taped");
            // The position is sent as a long under "position", alongside the player's id.
            i.putExtra("position", Long.parseLong(id));
            i.putExtra("player_id", player_id);
            LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(i);
        } else {
            // This branch covers the icon tap and either view on the add row. The icon's tag is
            // parsed as the player id to edit.
            if (id.equals("ADD_PLAYER")) {
                i = new Intent(activity, AddPlayerActivity.class);
            } else {
                i = new Intent(activity, EditPlayerActivity.class);
                i.putExtra("player_id", Long.parseLong(id));
            }

            activity.startActivity(i);
        }
        // The zoom transition is applied on every tap, including the broadcast case, which starts
        // no activity.
        activity.overridePendingTransition(R.anim.zoom_appear, R.anim.zoom_disappear);
    }

    private class ViewHolder {
        TextView nameView;
        ImageView actionView;
    }
}
