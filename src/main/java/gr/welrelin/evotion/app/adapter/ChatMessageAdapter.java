/*
 * Feeds chat messages into a RecyclerView, showing each message's text and sender name in an
 * item_chat_message row. Messages are kept in two parallel lists, one of messages and one of their
 * keys, so the key at an index belongs to the message at the same index and removal goes by key.
 * Only add notifies the view; after clear or remove, refresh must be called for the list on screen
 * to change.
 */
package gr.welrelin.evotion.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gr.welrelin.evotion.R;
import gr.welrelin.evotion.entity.ChatMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ViewHolder> {
    /**
     * Shares indexes with keys; both lists grow and shrink together.
     */
    private List<ChatMessage> items = new ArrayList<>();
    private List<String> keys = new ArrayList<>();

    public ChatMessageAdapter() {
    }

    public void add(String key, ChatMessage message) {
        items.add(message);
        keys.add(key);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        keys.clear();
    }

    public void remove(String key) {
        if (keys.contains(key)) {
            // With a repeated key, only its first entry is found and removed.
            int index = keys.indexOf(key);
            ChatMessage mess = items.get(index);

            items.remove(mess);
            keys.remove(key);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = R.layout.item_chat_message;

        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The row count follows items alone, so keys never affect what is shown.
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatMessage message = items.get(position);

        holder.setMessage(message.getText());
        holder.setName(message.getName());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView message;
        private final TextView messenger;
        private final TextView messageTime;

        public ViewHolder(View itemView) {
            super(itemView);

            message = (TextView) itemView.findViewById(R.id.message_text);
            messenger = (TextView) itemView.findViewById(R.id.messenger_name);
            messageTime = (TextView) itemView.findViewById(R.id.message_time);
        }

        public void setMessage(String text) {
            message.setText(text);
        }

        public void setName(String name) {
            this.messenger.setText(name);
        }
    }
}
