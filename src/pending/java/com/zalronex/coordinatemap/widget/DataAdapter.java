/*
 * Shows a list of maps as rows of a label from "name" and an editable field from "data", and
 * writes each edit back into the same map under "data". Each holder owns one MyTextChangeWatch
 * whose target row is reset on every bind. The watcher is attached only while the field has focus,
 * so the setText during binding does not write into the list.
 */
package com.zalronex.coordinatemap.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalronex.coordinatemap.R;

import java.util.List;
import java.util.Map;

public class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<Map<String, Object>> list;
    public DataAdapter(Context mContext, List<Map<String, Object>> mapInfobeans){
        this.mContext = mContext;
        this.list = mapInfobeans;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_data, parent, false);
        MyViewHolder myViewHolder= new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        // Both keys must hold String values or be absent; any other type fails the cast.
        myViewHolder.tvname.setText((String) list.get(position).get("name"));
        myViewHolder.edtdata.setText((String) list.get(position).get("data"));
        // Each bind replaces the previous focus listener, and removing the watcher on focus loss
        // stops a recycled field from copying its text into another row.
        myViewHolder.edtdata.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    myViewHolder.edtdata.addTextChangedListener(myViewHolder.myTextChangeWatch);
                }else{
                    myViewHolder.edtdata.removeTextChangedListener(myViewHolder.myTextChangeWatch);
                }
            }
        });
        // This must run on every bind because the holder is reused for other positions. For
        // example, a holder rebound from row 3 to row 7 then writes its edits to list.get(7).
        myViewHolder.upDataPosition(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvname;
        private EditText edtdata;
        MyTextChangeWatch myTextChangeWatch;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvname = itemView.findViewById(R.id.tv_name);
            edtdata = itemView.findViewById(R.id.edt_data);
            myTextChangeWatch = new MyTextChangeWatch();
        }

        public void upDataPosition(int i){
            myTextChangeWatch.upDataPosition(i);
        }
    }
    class MyTextChangeWatch implements TextWatcher{
        private int position;

        public void upDataPosition(int i){
             position = i;
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {
            // Stores the full current text, so typing "12" into row 2 leaves list.get(2) mapping
            // "data" to "12".
            list.get(position).put("data",editable.toString());
        }
    }
}
