/*
 * Binds a list of login-type entries to RecyclerView rows, each showing a name and a background
 * image, and forwards a tap on the image to one listener with the row position.
 */
package com.jallaren.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jallaren.interfaces.JallaRenOnItemClickListener;
import com.jallaren.model.JallaRenLoginTypeItem;
import com.jallaren.tools.JallaRenRes;

import java.util.List;

public class JallaRenLoginTypeAdapter extends RecyclerView.Adapter<LoginTypeViewHoder> {

    private Activity ac;
    /**
     * Held as passed in; getItemCount and onBindViewHolder both read this list directly on every
     * call.
     */
    private List<JallaRenLoginTypeItem> loginTypeList;
    private JallaRenOnItemClickListener onItemClickListener;

    public JallaRenLoginTypeAdapter(Activity ac, List<JallaRenLoginTypeItem> loginTypeList) {
        this.ac = ac;
        this.loginTypeList = loginTypeList;
    }

    @NonNull
    @Override
    public LoginTypeViewHoder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the layout looked up by name through JallaRenRes with no parent, then lets the
        // holder find its two views.
        View view = View.inflate(ac,JallaRenRes.getLayoutId(ac, "jallaren_login_type_item"), null);
        return new LoginTypeViewHoder(ac, view);
    }

    @Override
    public void onBindViewHolder(LoginTypeViewHoder holder, final int position) {
        JallaRenLoginTypeItem item = loginTypeList.get(position);
        holder.login_type_tv.setText(item.name);
        holder.login_type_ib.setBackgroundResource(item.drawable_id);
        holder.login_type_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound, and needs
                // setOnItemClickListener to have been called first, because the listener is used
                // with no null check.
                onItemClickListener.onClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return loginTypeList.size();
    }

    public void setOnItemClickListener(JallaRenOnItemClickListener clickListener) {
        onItemClickListener = clickListener;
    }
}
