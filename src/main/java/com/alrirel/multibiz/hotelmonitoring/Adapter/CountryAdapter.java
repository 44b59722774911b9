/*
 * Supplies one row view per country for a dropdown or list, each row showing only a name. The
 * ArrayAdapter superclass takes its item count from temp. Each row's text is looked up in
 * country_name at the same position, so the two must line up.
 */
package com.alrirel.multibiz.hotelmonitoring.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alrirel.multibiz.hotelmonitoring.R;

import java.util.ArrayList;

public class CountryAdapter extends ArrayAdapter<String> {
    Context context;
    ArrayList<String> country_id;
    ArrayList<String> country_name;
    String[] temp;


    public CountryAdapter(Context context,
                          ArrayList<String> country_id,
                          ArrayList<String> country_name,
                          String[] temp) {
        super(context, R.layout.country_dialog_adpater, temp);
        this.country_id = country_id;
        this.country_name = country_name;
        this.temp = temp;
        this.context = context;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so any recycled rowView passed in is replaced.
        rowView = inflater.inflate(R.layout.country_dialog_adpater, null, true);

        TextView countryNameView = rowView.findViewById(R.id.country_name);


        // The position indexes country_name, not temp, so a country_name shorter than temp throws
        // IndexOutOfBoundsException.
        countryNameView.setText(country_name.get(position));
        return rowView;
    }

}
