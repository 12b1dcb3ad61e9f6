/*
 * Building one is all a screen needs to do, because the constructor makes it the click listener of
 * the given field. Each tap opens a picker on the last chosen date, or on today before any choice.
 * onDateSet stores the choice in the calendar and writes it to the field.
 */
package com.melnerel.mittibihar2425;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A tap on the field opens a date picker; the chosen date fills the field as dd-MMM-yyyy.
 */
public class TextViewDatePicker implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private Context mContext;
    private EditText mEditText;
    private Calendar mCalendar = Calendar.getInstance();

    public TextViewDatePicker(Context context, EditText editText) {
        this.mContext = context;
        this.mEditText = editText;
        editText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        new DatePickerDialog(mContext, this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months are zero-based like Calendar's, so month passes straight through.
        mCalendar.set(year, month, dayOfMonth);
        mEditText.setText(new SimpleDateFormat("dd-MMM-yyyy").format(mCalendar.getTime()));
    }
}
