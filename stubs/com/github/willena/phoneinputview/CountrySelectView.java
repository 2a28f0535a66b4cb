// Stand-in for the PhoneInputView library's country picker, written from its callers.
package com.github.willena.phoneinputview;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.phone.input.country.CountrySelectConfig;
import app.phone.input.country.listener.CountrySelectListener;
import app.resources.CountryInfo;

/**
 * A spinner of every region libphonenumber knows, with its calling code, sorted by the name the
 * device's language gives it. What it shows and where it starts come from its CountrySelectConfig;
 * without a known default region the first entry is an empty no-country one.
 */
public class CountrySelectView extends Spinner {

    private final List<CountryInfo> countries = new ArrayList<>();
    private final CountryAdapter adapter;
    private CountrySelectConfig config = new CountrySelectConfig();
    private CountrySelectListener listener;
    /** Set while the user has the list open, so that only a pick of theirs opens the keyboard. */
    private boolean picking;

    public CountrySelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new CountryAdapter(context, countries, android.R.layout.simple_spinner_item, true);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (picking) {
                    picking = false;
                    if (config.showKeyboard) {
                        post(() -> showKeyboardOnNextField());
                    }
                }
                if (listener != null) {
                    listener.onCountrySelected(countries.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setConfig(config);
    }

    public CountrySelectConfig getConfig() {
        return config;
    }

    /**
     * Lists the countries again with this config's labels and selects its default region.
     */
    public void setConfig(CountrySelectConfig config) {
        this.config = config;
        picking = false;
        countries.clear();
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        for (String region : phoneNumberUtil.getSupportedRegions()) {
            String name = new Locale("", region).getDisplayCountry();
            countries.add(new CountryInfo(name, region, region, phoneNumberUtil.getCountryCodeForRegion(region)));
        }
        Collator collator = Collator.getInstance();
        Collections.sort(countries, (a, b) -> collator.compare(a.name, b.name));

        int selected = -1;
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).regionCode.equalsIgnoreCase(config.defaultRegion == null ? "" : config.defaultRegion)) {
                selected = i;
                break;
            }
        }
        if (selected < 0) {
            countries.add(0, new CountryInfo("", "", "", 0));
            selected = 0;
        }
        adapter.notifyDataSetChanged();
        setSelection(selected);
    }

    public void setOnCountrySelectedListener(CountrySelectListener listener) {
        this.listener = listener;
    }

    public CountryInfo getCurrentSelect() {
        return (CountryInfo) getSelectedItem();
    }

    @Override
    public boolean performClick() {
        picking = true;
        if (!config.showSearch) {
            return super.performClick();
        }
        showSearchDialog();
        return true;
    }

    /**
     * A dialog with a search box over the countries whose name, code or calling code contains
     * what is typed; tapping one selects it.
     */
    private void showSearchDialog() {
        Context context = getContext();
        List<CountryInfo> matches = new ArrayList<>();
        CountryAdapter matchAdapter = new CountryAdapter(context, matches, android.R.layout.simple_list_item_1, false);

        EditText search = new EditText(context);
        search.setSingleLine(true);
        search.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
        ListView list = new ListView(context);
        list.setAdapter(matchAdapter);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AlertDialog dialog = new AlertDialog.Builder(context).setView(content).create();
        list.setOnItemClickListener((parent, view, position, id) -> {
            setSelection(countries.indexOf(matches.get(position)));
            dialog.dismiss();
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString(), matches, matchAdapter);
            }
        });
        filter("", matches, matchAdapter);
        dialog.show();
    }

    private void filter(String query, List<CountryInfo> matches, CountryAdapter matchAdapter) {
        String wanted = query.trim().toLowerCase(Locale.getDefault());
        matches.clear();
        for (CountryInfo country : countries) {
            if (country.regionCode.isEmpty()) {
                continue;
            }
            String searched = (country.name + " " + country.code + " +" + country.dialCode).toLowerCase(Locale.getDefault());
            if (searched.contains(wanted)) {
                matches.add(country);
            }
        }
        matchAdapter.notifyDataSetChanged();
    }

    private void showKeyboardOnNextField() {
        View next = focusSearch(View.FOCUS_FORWARD);
        if (next == null || !next.requestFocus()) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(next, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The closed picker: flag, name and code as the config says, then the calling code.
     */
    private String selectedLabel(CountryInfo country) {
        if (country.regionCode.isEmpty()) {
            return "";
        }
        StringBuilder label = new StringBuilder();
        if (config.showFlag) {
            append(label, flag(country.regionCode));
        }
        if (config.showCountryName) {
            append(label, country.name);
        }
        if (config.showCountryCode) {
            append(label, country.code);
        }
        append(label, "+" + country.dialCode);
        return label.toString();
    }

    /**
     * A row of the open list: the flag as the config says, the name and the calling code.
     */
    private String rowLabel(CountryInfo country) {
        if (country.regionCode.isEmpty()) {
            return "";
        }
        StringBuilder label = new StringBuilder();
        if (config.showFlag) {
            append(label, flag(country.regionCode));
        }
        append(label, country.name);
        append(label, "+" + country.dialCode);
        return label.toString();
    }

    private static void append(StringBuilder label, String part) {
        if (part.isEmpty()) {
            return;
        }
        if (label.length() > 0) {
            label.append(' ');
        }
        label.append(part);
    }

    /**
     * The flag emoji of a two-letter region: its letters as regional indicator symbols.
     */
    private static String flag(String region) {
        if (region.length() != 2) {
            return "";
        }
        StringBuilder flag = new StringBuilder();
        for (int i = 0; i < 2; i++) {
            char letter = Character.toUpperCase(region.charAt(i));
            if (letter < 'A' || letter > 'Z') {
                return "";
            }
            flag.appendCodePoint(0x1F1E6 + (letter - 'A'));
        }
        return flag.toString();
    }

    private class CountryAdapter extends ArrayAdapter<CountryInfo> {
        /** true: the closed picker's labels for getView; false: list rows everywhere. */
        private final boolean selectedLabels;

        CountryAdapter(Context context, List<CountryInfo> items, int layout, boolean selectedLabels) {
            super(context, layout, items);
            this.selectedLabels = selectedLabels;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            CountryInfo country = getItem(position);
            view.setText(selectedLabels ? selectedLabel(country) : rowLabel(country));
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            view.setText(rowLabel(getItem(position)));
            return view;
        }
    }
}
