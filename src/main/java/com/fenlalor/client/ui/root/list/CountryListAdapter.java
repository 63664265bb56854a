package com.fenlalor.client.ui.root.list;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenlalor.client.R;
import com.fenlalor.client.core.models.DataModel;
import com.fenlalor.client.core.services.DvrService;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the country list. Each tap sends the whole set of checked country codes to the
 * service, and the list is only swapped in after the call completes.
 */
public class CountryListAdapter extends ArrayAdapter<DataModel> implements AdapterView.OnItemClickListener {
    private LayoutInflater lInflater;
    private List<DataModel> dataModelList;
    private final DvrService dvrService;
    // Public so that the screen that owns the adapter disposes it with its own subscriptions.
    public final CompositeDisposable disposable = new CompositeDisposable();
    private final ProgressDialog progressDialog;

    public CountryListAdapter(List<DataModel> data, Context context, DvrService dvrService, ProgressDialog progressDialog) {
        super(context, R.layout.list_item, data);
        this.dvrService = dvrService;
        this.dataModelList = data;
        this.lInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.progressDialog = progressDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        progressDialog.hide();
        List<String> checkedCountries = new ArrayList<>();
        List<DataModel> checkedBefore = new ArrayList<>();
        for (DataModel model : dataModelList) {
            if (model.isChecked()) {
                checkedBefore.add(model);
            }
        }
        // New list, same DataModel objects. The toggle on the next line changes the shown item at
        // once, not only after the service call.
        List<DataModel> newList = new ArrayList<>(dataModelList);
        newList.get(position).setChecked(!dataModelList.get(position).isChecked());
        for (DataModel model : newList) {
            if (model.isChecked()) {
                checkedCountries.add(model.getCountryCode());
            }
        }
        // At least one country must stay selected; fall back to "rus"
        if (checkedCountries.size() <= 0) {
            // An empty selection is never sent. The "rus" entry is checked and sent instead; if no
            // entry has that code, the tapped one stays checked and nothing is sent.
            for (DataModel model : dataModelList) {
                if ("rus".equals(model.getCountryCode())) {
                    model.setChecked(true);
                    checkedCountries.add(model.getCountryCode());
                    break;
                }
            }
            if (checkedCountries.size() <= 0) {
                newList.get(position).setChecked(true);
                notifyDataSetChanged();
                return;
            }
        }
        // Shown only for the service call; both the success and the error callback dismiss it. On
        // error the tap is undone, as the device kept its selection.
        progressDialog.show();
        disposable.add(dvrService.changeCountries(checkedCountries)
                .subscribe(() -> {
                    // Swapping in newList changes no item state, because both lists hold the same
                    // models.
                    dataModelList = newList;
                    notifyDataSetChanged();
                    progressDialog.dismiss();
                }, e -> {
                    for (DataModel model : dataModelList) {
                        model.setChecked(checkedBefore.contains(model));
                    }
                    notifyDataSetChanged();
                    progressDialog.dismiss();
                }));
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem reads the list given to the superclass, which holds the same models as
        // dataModelList.
        DataModel dataModel = getItem(position);
        CheckBox chk;
        if (convertView == null) {
            convertView = lInflater.inflate(R.layout.list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.country_name)).setText(dataModel.getCountryName());
        ((TextView) convertView.findViewById(R.id.country_version)).setText(dataModel.getVersion());
        ((TextView) convertView.findViewById(R.id.country_code)).setText(dataModel.getCountryCode());
        chk = convertView.findViewById(R.id.country_selected);
        chk.setChecked(dataModel.isChecked());
        // Rows are recycled, so the tag must be reset to the row's current position on every bind.
        chk.setTag(position);
        return convertView;
    }
}
