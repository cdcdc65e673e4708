package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves a list of records to a ListView or a Spinner, one line of text a row. setData redraws.
 */
public abstract class ListaAdapter<T> extends BaseAdapter {
    private List<T> dados = new ArrayList<>();

    public void setData(List<T> dados) {
        this.dados = dados;
        notifyDataSetChanged();
    }

    /**
     * The text of one row.
     */
    protected abstract String texto(T registro);

    @Override
    public int getCount() {
        return dados.size();
    }

    @Override
    public T getItem(int position) {
        return dados.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) convertView).setText(texto(getItem(position)));
        return convertView;
    }
}
