package com.ralterio.vuuptdriver;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.text.util.Linkify;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.mazenrashed.printooth.ui.ScanningActivity;
import com.orm.SugarRecord;
import com.squareup.picasso.Picasso;
import com.ralterio.vuuptdriver.entidades.ChecklistAnswer;
import com.ralterio.vuuptdriver.entidades.ChecklistForm;
import com.ralterio.vuuptdriver.entidades.ChecklistFormField;
import com.ralterio.vuuptdriver.entidades.ChecklistFormFieldOption;
import com.ralterio.vuuptdriver.entidades.ChecklistToBeFilled;
import com.ralterio.vuuptdriver.entidades.ConfigsGerais;
import com.ralterio.vuuptdriver.entidades.Empresa;
import com.ralterio.vuuptdriver.entidades.SyncChecklist;
import com.ralterio.vuuptdriver.gps.GPSService;
import com.ralterio.vuuptdriver.servicos.AddBarCodeBt;
import com.ralterio.vuuptdriver.servicos.AddBarcodeMlkit;
import com.ralterio.vuuptdriver.servicos.AddGallery;
import com.ralterio.vuuptdriver.servicos.AddPhotoCameraX;
import com.ralterio.vuuptdriver.servicos.AddSignature;

import app.api.AppUtils;
import app.api.SessionPrefs;

import app.bytes.ByteListProvider;
import bytes.PrintImage;
import bytes.PrintRaw;
import bytes.PrintText;

import androidx.appcompat.app.AppCompatActivity;

import printer.PrinterManager;

import style.PrintStyle;

import callback.PrinterListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class FillChecklist extends AppCompatActivity {

    /**
     * Fields of the loaded form, ordered by numeric sequence. The build loop in onCreate and the
     * save loop in saveChecklist both iterate this list, and their per-kind counters line up only
     * because both see the same order.
     */
    private List<ChecklistFormField> formFields;
    /**
     * Per-kind view and value arrays. onCreate sizes each one from a count of matching fields, and
     * each is indexed by the slot number a create*Row method assigned. onActivityResult and the
     * picker callbacks write into them by that same slot.
     */
    private EditText[] textInputs;
    private TextView[] qrcodeViews;
    private TextView[] barcodeViews;
    private EditText[] numberInputs;
    private Spinner[] spinners;
    private ImageView[] photoViews;
    private ImageView[] signatureViews;
    /**
     * Rows are fields and columns are options. onCreate gives every checkbox and radio field 50
     * option columns, filled in the order the option query returns them, so a field can show at
     * most 50 options.
     */
    private CheckBox[][] checkBoxes;
    private RadioButton[][] radioButtons;
    /**
     * photoPaths holds the local file path returned by the camera or gallery screen, and
     * photoSources the source tag returned with it. Both are null until a photo arrives and go
     * back to null when the photo button is tapped again.
     */
    private String[] photoPaths;
    private String[] photoSources;
    private String[] signaturePaths;
    /**
     * Filled only by onDateSet and onTimeSet. A null entry means the picker was never confirmed
     * for that slot, which is exactly what the required checks in saveDateAnswer and
     * saveTimeAnswer test.
     */
    private String[] dates;
    private String[] times;
    private Context context;
    /**
     * One flag shared by every photo field. skipPhoto sets it after result code 19, and opening
     * the camera or gallery clears it. While it is set, savePhotoAnswer accepts every photo field
     * whether or not a photo was taken.
     */
    private boolean photoSkipped = false;

    /**
     * Next free slot for each kind while cards are built. onCreate resets them to zero right
     * before the build loop; each create*Row stores the current value in its ChecklistFieldRef,
     * uses it as the array index, and increments it last.
     */
    private int textIndex = 0;
    private int numberIndex = 0;
    private int checkboxIndex = 0;
    private int radioIndex = 0;
    private int selectIndex = 0;
    private int dateIndex = 0;
    private int timeIndex = 0;
    private int photoIndex = 0;
    private int signatureIndex = 0;
    private int qrcodeIndex = 0;
    private int barcodeIndex = 0;
    /**
     * Time of the last accepted tap on discard, send or print, from SystemClock.elapsedRealtime.
     * The three handlers share it, so an accepted tap on any of them makes all three ignore taps
     * for the next 3000 ms.
     */
    private long lastClickTime;
    /**
     * Copied from the pending ChecklistToBeFilled in onCreate. The ids and the trigger are stamped
     * on every ChecklistAnswer, and a non-null secondaryTitle replaces the given title in the
     * print header.
     */
    private String secondaryTitle = null;
    private String checklistFormId = null;
    private String checklistRulesId = null;
    private String trigger = null;
    private String entityId = null;
    /**
     * Session settings taken from the application class. They supply the API key written on each
     * SyncChecklist row and the account id used to look up the company printed in the header.
     */
    private SessionPrefs user = null;
    /**
     * One entry per rendered input card, appended in build order. The save methods scan the whole
     * list for the entry whose type, subtype and index match their counter, and take the answer's
     * field id from it.
     */
    private List<ChecklistFieldRef> fieldRefs;
    /**
     * Created at most once by setupPrinter; the null check there keeps later calls from replacing
     * it on the connection.
     */
    private PrinterListener printerListener = null;
    /**
     * Database id of the pending record, read from the launching intent. saveChecklist looks the
     * record up again by this id and deletes it after a successful send.
     */
    private long tobeFilledId;


    /**
     * Input filter for decimal fields. It matches the field's current text, before the pending
     * edit, against a pattern. If that text does not match, it returns an empty string and rejects
     * the edit; otherwise it returns null and lets the edit through unchanged.
     */
    private class DecimalInputFilter implements InputFilter {
        Pattern mPatternDecimal;

        /**
         * Each limit is reduced by one inside the quantifiers. createNumberRow passes 10 and the
         * field's decimals, so with 2 decimals the pattern allows up to 9 integer digits and then
         * an optional separator followed by at most 1 digit. The alternation also accepts an empty
         * text or a lone dot.
         */
        public DecimalInputFilter(int digitsBeforeZero, int digitsAfterZero) {

            // Only a configuration locale equal to Locale.ENGLISH, which has a language and no
            // country, takes the dot-only pattern. Every other locale, including English with a
            // country, takes the second pattern, which allows a comma group followed by a dot
            // group.
            if(getResources().getConfiguration().locale.equals(Locale.ENGLISH))
                mPatternDecimal = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
            else
                mPatternDecimal = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\,[0-9]{0," + (digitsAfterZero - 1) + "})?)+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");

        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // dest holds the text as it was before this edit; source and the four positions are
            // not consulted, so the decision depends only on what the box already contains.
            Matcher mMatcher = mPatternDecimal.matcher(dest);
            if (!mMatcher.matches())
                return "";
            return null;
        }
    }

    /**
     * Links each rendered input to its slot in the per-type arrays. The index is the slot position
     * as a string, and the field id is the field's cloud id. The save methods depend on this
     * pairing: they compare getIndex with their per-type counter and store getFieldId as the
     * answer's field id.
     */
    private class ChecklistFieldRef {

        /**
         * type mirrors the field kind the save methods look for. subtype is set only on attachment
         * refs and stays null on the others, which never reaches equals because every attachment
         * save tests the type first and the && short-circuits.
         */
        private String fieldId, index, type, subtype;

        public String getIndex() {
            return this.index;
        }

        public String getFieldId() {
            return this.fieldId;
        }

        public String getSubtype() {
            return this.subtype;
        }

        public String getType() {
            return this.type;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public void setFieldId(String fieldId) {
            this.fieldId = fieldId;
        }

        public void setSubtype(String subtype) {
            this.subtype = subtype;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    // Função para criar linha de Título
    private LinearLayout createTitleRow(final ChecklistFormField field) {
        // Builds a centred bold heading from the field name. The heading is not wrapped in a card,
        // records no ChecklistFieldRef and uses no slot, so title fields never produce an answer.
        LinearLayout nestedBodyLayout = new LinearLayout(getApplicationContext());
        nestedBodyLayout.setOrientation(LinearLayout.VERTICAL);
        nestedBodyLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

        LinearLayout.LayoutParams nestedBodyParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        nestedBodyLayout.setLayoutParams(nestedBodyParams);
        nestedBodyLayout.setPadding(10, 20, 10, 0);
        //---------------------------------------------------Linha do Título
        TextView txtTitleRow = new TextView(getApplicationContext());
        txtTitleRow.setText(field.getName());
        txtTitleRow.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        txtTitleRow.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        txtTitleRow.setTextSize(24);
        txtTitleRow.setTextColor(getResources().getColor(R.color.primaryColor));
        txtTitleRow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        nestedBodyLayout.addView(txtTitleRow);
        return nestedBodyLayout;
    }

    // Função para criar linha de Descrição
    private LinearLayout createDescriptionRow(final ChecklistFormField field) {
        // Left-aligned plain-text variant of the title row, used for the description subtype. Like
        // the title, it records no ChecklistFieldRef and produces no answer.
        LinearLayout nestedBodyLayout = new LinearLayout(getApplicationContext());
        nestedBodyLayout.setOrientation(LinearLayout.VERTICAL);
        nestedBodyLayout.setGravity(Gravity.START);

        LinearLayout.LayoutParams nestedBodyParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        nestedBodyLayout.setLayoutParams(nestedBodyParams);
        nestedBodyLayout.setPadding(25, 10, 25, 20);
        //---------------------------------------------------Linha da Descrição
        TextView txtDescriptionTitleRow = new TextView(getApplicationContext());
        txtDescriptionTitleRow.setText(field.getName());
        txtDescriptionTitleRow.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        txtDescriptionTitleRow.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        txtDescriptionTitleRow.setTextSize(14);
        txtDescriptionTitleRow.setTextColor(getResources().getColor(R.color.primaryColor));
        txtDescriptionTitleRow.setGravity(Gravity.START);
        nestedBodyLayout.addView(txtDescriptionTitleRow);
        return nestedBodyLayout;
    }

    // Função para criar linha de Divisão
    private LinearLayout createDividerRow() {
        // Draws a 3-pixel line in the primary colour with extra space above and below. It is used
        // for fields of type line, which hold no value and are skipped by the save loop.
        LinearLayout nestedBodyLayout = new LinearLayout(getApplicationContext());
        nestedBodyLayout.setOrientation(LinearLayout.VERTICAL);
        nestedBodyLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

        LinearLayout.LayoutParams nestedBodyParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        nestedBodyLayout.setLayoutParams(nestedBodyParams);
        nestedBodyLayout.setPadding(10, 30, 10, 55);
        //------------------------------------------------------Linha de Divisão
        View viewLine = new View(getApplicationContext());
        viewLine.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 3
        ));
        viewLine.setBackgroundColor(getResources().getColor(R.color.primaryColor));
        nestedBodyLayout.addView(viewLine);
        return nestedBodyLayout;
    }

    // Função para criar linha de Texto
    private LinearLayout createTextRow(final ChecklistFormField field, final List<ChecklistFieldRef> fRef) {
        // The ref is registered before the view is built, using the current textIndex as its slot,
        // so textInputs at that index and the ref refer to the same box. The counter is advanced
        // only after the view has been stored.
        final ChecklistFieldRef newFieldRef = new ChecklistFieldRef();
        newFieldRef.setFieldId(field.getIdCloud());
        newFieldRef.setIndex(String.valueOf(textIndex));
        newFieldRef.setType("text");
        fRef.add(newFieldRef);

        //---------------------------------------------------Linha de Texto
        LinearLayout linearLayoutText = createCardLayout(LinearLayout.VERTICAL, Gravity.CENTER_VERTICAL);

        TextView txtTextTitle = new TextView(getApplicationContext());
        // The required marker is appended only when getRequired is exactly the string true. The
        // same literal drives the validation in saveTextAnswer, so the label and the check agree.
        String requiredSymbolText = field.getRequired().equals("true")
                ? (" (" + getString(R.string.required) + ")")
                : "";
        txtTextTitle.setText(field.getName() + requiredSymbolText);
        txtTextTitle.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        txtTextTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        txtTextTitle.setTextSize(18);
        txtTextTitle.setTextColor(getResources().getColor(R.color.primaryColor));
        txtTextTitle.setPadding(16,16,0,8);
        linearLayoutText.addView(txtTextTitle);

        LinearLayout.LayoutParams editParamsText = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        editParamsText.setMargins(16,8,16,16);

        textInputs[textIndex] = new EditText(getApplicationContext());
        textInputs[textIndex].setTextColor(Color.BLACK);
        textInputs[textIndex].setBackground(ContextCompat.getDrawable(this, R.drawable.edit_text_style));
        textInputs[textIndex].setLayoutParams(editParamsText);
        textInputs[textIndex].setTextSize(16);

        // Subtype text gives a single-line box. Any other subtype gets a box at least three lines
        // tall with text starting at the top.
        if(field.getSubtype().equals("text")) {
            textInputs[textIndex].setSingleLine();
        } else {
            textInputs[textIndex].setMinLines(3);
            textInputs[textIndex].setGravity(Gravity.TOP);
        }
        linearLayoutText.addView(textInputs[textIndex]);
        textIndex++;
        return linearLayoutText;
    }

    // Função para criar linha de Number
    private LinearLayout createNumberRow(final ChecklistFormField field, final List<ChecklistFieldRef> fRef) {
        // Same slot bookkeeping as the text row, using numberIndex and the numberInputs array,
        // which are separate from the text ones.
        final ChecklistFieldRef newFieldRef = new ChecklistFieldRef();
        newFieldRef.setFieldId(field.getIdCloud());
        newFieldRef.setIndex(String.valueOf(numberIndex));
        newFieldRef.setType("number");
        fRef.add(newFieldRef);

        //---------------------------------------------------Linha de Number
        LinearLayout linearLayoutNumber = createCardLayout(LinearLayout.VERTICAL, Gravity.CENTER_VERTICAL);

        TextView txtNumberTitle = new TextView(getApplicationContext());
        String requiredSymbolNumber = field.getRequired().equals("true")
                ? (" (" + getString(R.string.required) + ")")
                : "";
        txtNumberTitle.setText(field.getName() + requiredSymbolNumber);
        txtNumberTitle.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        txtNumberTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        txtNumberTitle.setTextSize(18);
        txtNumberTitle.setTextColor(getResources().getColor(R.color.primaryColor));
        txtNumberTitle.setPadding(16,16,0,8);
        linearLayoutNumber.addView(txtNumberTitle);
        LinearLayout.LayoutParams editParamsNumber = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        editParamsNumber.setMargins(16, 8, 16,16);

        numberInputs[numberIndex] = new EditText(getApplicationContext());
        numberInputs[numberIndex].setTextColor(Color.BLACK);
        numberInputs[numberIndex].setBackground(ContextCompat.getDrawable(this, R.drawable.edit_text_style));
        numberInputs[numberIndex].setLayoutParams(editParamsNumber);
        numberInputs[numberIndex].setTextSize(16);

        // Decimals equal to 0 restricts input to integers. Otherwise the decimal flag is set, the
        // decimal filter is built with 10 integer digits and the field's decimals, and the key
        // listener limits typed characters to digits, comma and dot. A decimals value that is not
        // an integer makes Integer.parseInt throw while the form is being built.
        if(field.getDecimals().equals("0")) {
            numberInputs[numberIndex].setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            numberInputs[numberIndex].setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
            numberInputs[numberIndex].setFilters(new InputFilter[]{new DecimalInputFilter(10, Integer.parseInt(field.getDecimals()))});
            numberInputs[numberIndex].setKeyListener(DigitsKeyListener.getInstance("0123456789,."));
        }

        linearLayoutNumber.addView(numberInputs[numberIndex]);
        numberIndex++;
        return linearLayoutNumber;
    }

    // Função para criar linha de Checkbox
    private LinearLayout createCheckboxRow(final ChecklistFormField field, final List<ChecklistFieldRef> fRef) {
        // The ref records the row of checkBoxes this field owns; the option columns are not in the
        // ref and are rediscovered at save time by repeating the option query.
        final ChecklistFieldRef newFieldRef = new ChecklistFieldRef();
        newFieldRef.setFieldId(field.getIdCloud());
        newFieldRef.setIndex(String.valueOf(checkboxIndex));
        newFieldRef.setType("checkbox");
        fRef.add(newFieldRef);

        // Options are read by form id and field id with no sort order given. saveCheckboxAnswer
        // repeats this same query and reads as many columns as it returns, so both queries must
        // return the same options in the same order.
        final List<ChecklistFormFieldOption> options = ChecklistFormFieldOption.find(
                ChecklistFormFieldOption.class,
                "checklist_form_id = ? and field_id = ?",
                new String[]{field.getChecklistFormId(), field.getIdCloud()},
                null, null, null);

        //---------------------------------------------------Linha de Checkbox
        LinearLayout linearLayoutCheckboxOption = createCardLayout(LinearLayout.VERTICAL, Gravity.CENTER_VERTICAL);

        TextView txtOptionsCheckboxTitle = new TextView(getApplicationContext());
        String requiredSymbolCheckbox = field.getRequired().equals("true")
                ? (" (" + getString(R.string.required) + ")")
                : "";
        txtOptionsCheckboxTitle.setText(field.getName() + requiredSymbolCheckbox);
        txtOptionsCheckboxTitle.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        txtOptionsCheckboxTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        txtOptionsCheckboxTitle.setTextSize(18);
        txtOptionsCheckboxTitle.setTextColor(getResources().getColor(R.color.primaryColor));
        txtOptionsCheckboxTitle.setPadding(16,16,0,8);
        linearLayoutCheckboxOption.addView(txtOptionsCheckboxTitle);
        int j = 0;
        LinearLayout.LayoutParams checkboxParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        checkboxParams.gravity = Gravity.LEFT;
        // Each option fills the next column of this field's row, in query order; j restarts at
        // zero for every field.
        for (final ChecklistFormFieldOption option : options) {
            checkBoxes[checkboxIndex][j] = new CheckBox(getApplicationContext());
            checkBoxes[checkboxIndex][j].setTextColor(getResources().getColor(R.color.primaryColor));
            checkBoxes[checkboxIndex][j].setText(option.getTexto());
            checkBoxes[checkboxIndex][j].setLayoutParams(checkboxParams);
            linearLayoutCheckboxOption.addView(checkBoxes[checkboxIndex][j]);
            j++;
        }
        checkboxIndex++;
        return linearLayoutCheckboxOption;
    }

    // Função para criar linha de Radio
    private LinearLayout createRadioRow(final ChecklistFormField field, final List<ChecklistFieldRef> fRef) {
        // Radio fields keep their own counter and their own row in radioButtons, independent of
        // checkbox fields.
        final ChecklistFieldRef newFieldRef = new ChecklistFieldRef();
        newFieldRef.setFieldId(field.getIdCloud());
        newFieldRef.setIndex(String.valueOf(radioIndex));
        newFieldRef.setType("radio");
        fRef.add(newFieldRef);

        final List<ChecklistFormFieldOption> options = ChecklistFormFieldOption.find(
                ChecklistFormFieldOption.class,
                "checklist_form_id = ? and field_id = ?",
                new String[]{field.getChecklistFormId(), field.getIdCloud()},
                null, null, null);

        //---------------------------------------------------Linha de Radio
        LinearLayout linearLayoutRadioOption = createCardLayout(LinearLayout.VERTICAL, Gravity.CENTER_VERTICAL);

        TextView txtOptionsRadioTitle = new TextView(getApplicationContext());
        String requiredSymbolRadio = field.getRequired().equals("true")
                ? (" (" + getString(R.string.required) + ")")
                : "";
        txtOptionsRadioTitle.setText(field.getName() + requiredSymbolRadio);
        txtOptionsRadioTitle.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        txtOptionsRadioTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        txtOptionsRadioTitle.setTextSize(18);
        txtOptionsRadioTitle.setTextColor(getResources().getColor(R.color.primaryColor));
        txtOptionsRadioTitle.setPadding(16,16,0,8);
        linearLayoutRadioOption.addView(txtOptionsRadioTitle);

        // The buttons go into a RadioGroup so that at most one of them can be checked at a time.
        // The group itself is not kept; saveRadioAnswer reaches the buttons through radioButtons.
        RadioGroup rg = new RadioGroup(getApplicationContext());
        rg.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rg.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayoutRadioOption.addView(rg);

        int j = 0;
        LinearLayout.LayoutParams radioParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        radioParams.gravity = Gravity.LEFT;
        for (final ChecklistFormFieldOption option : options) {
            radioButtons[radioIndex][j] = new RadioButton(getApplicationContext());
            radioButtons[radioIndex][j].setTextColor(getResources().getColor(R.color.primaryColor));
            radioButtons[radioIndex][j].setText(option.getTexto());
            radioButtons[radioIndex][j].setLayoutParams(radioParams);
            rg.addView(radioButtons[radioIndex][j]);
            j++;
        }
        radioIndex++;
        return linearLayoutRadioOption;
    }

    // Função para criar linha de Select
    private LinearLayout createSelectRow(final ChecklistFormField field, final List<ChecklistFieldRef> fRef) {
        final ChecklistFieldRef newFieldRef = new ChecklistFieldRef();
        newFieldRef.setFieldId(field.getIdCloud());
        newFieldRef.setIndex(String.valueOf(selectIndex));
        newFieldRef.setType("select");
        fRef.add(newFieldRef);

        final List<ChecklistFormFieldOption> options = ChecklistFormFieldOption.find(
                ChecklistFormFieldOption.class,
                "checklist_form_id = ? and field_id = ?",
                new String[]{field.getChecklistFormId(), field.getIdCloud()},
                null, null, null);

        //---------------------------------------------------Linha de Select
        LinearLayout linearLayoutSelectOption = createCardLayout(LinearLayout.VERTICAL, Gravity.CENTER_VERTICAL);

        TextView txtOptionsSelectTitle = new TextView(getApplicationContext());
        String requiredSymbolSelect = field.getRequired().equals("true")
                ? (" (" + getString(R.string.required) + ")")
                : "";
        txtOptionsSelectTitle.setText(field.getName() + requiredSymbolSelect);
        txtOptionsSelectTitle.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        txtOptionsSelectTitle.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        txtOptionsSelectTitle.setTextSize(18);
        txtOptionsSelectTitle.setTextColor(getResources().getColor(R.color.primaryColor));
        txtOptionsSelectTitle.setPadding(16,16,0,8);
        linearLayoutSelectOption.addView(txtOptionsSelectTitle);

        // The spinner entries are the option texts in query order. A Spinner starts on its first
        // entry, so saveSelectAnswer reads that option unless the user picks another.
        List<String> spinnerList = new ArrayList<String>();
        for (final ChecklistFormFieldOption option : options) {
            spinnerList.add(option.getTexto());
        }

        // The spinner is built with the activity as its context, while most other inputs here use
        // the application context.
        spinners[selectIndex] = new Spinner(this, Spinner.MODE_DROPDOWN);

        LinearLayout.LayoutParams selectParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        selectParams.gravity = Gravity.LEFT;
        selectParams.setMargins(16,8,16,16);

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(FillChecklist.this, android.R.layout.simple_spinner_dropdown_item, spinnerList);

        spinners[selectIndex].setAdapter(dataAdapter);
        spinners[selectIndex].setBackground(ContextCompat.getDrawable(this, R.drawable.edit_text_style));
        spinners[selectIndex].setPopupBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.edit_text_style));
        spinners[selectIndex].setLayoutParams(selectParams);

        linearLayoutSelectOption.addView(spinners[selectIndex]);
        selectIndex++;
        return linearLayoutSelectOption;
    }

    // Função para criar linha de Date
    private LinearLayout createDateRow(final ChecklistFormField field, final List<ChecklistFieldRef> fRef) {
        // Date slots index the dates array, which stays null until onDateSet fills the slot.
        final ChecklistFieldRef newFieldRef = new ChecklistFieldRef();
        newFieldRef.setFieldId(field.getIdCloud());
        newFieldRef.setIndex(String.valueOf(dateIndex));
        newFieldRef.setType("date");
        fRef.add(newFieldRef);

        //---------------------------------------------------Linha de Date
        LinearLayout linearLayoutDate = createCardLayout(LinearLayout.VERTICAL, Gravity.CENTER_VERTICAL);
        linearLayoutDate.setWeightSum(2);

        TextView txtDate = new TextView(getApplicationContext());
        String requiredSymbolDate = field.getRequired().equals("true")
                ? (" (" + getString(R.string.required) + ")")
                : "";
        txtDate.setText(field.getName() + requiredSymbolDate);
        txtDate.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        txtDate.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        txtDate.setTextSize(18);
        txtDate.setTextColor(getResources().getColor(R.color.primaryColor));
        txtDate.setPadding(16,16,0,8);
        linearLayoutDate.addView(txtDate);

        Button btnDatePicker = new Button(getApplicationContext());
        btnDatePicker.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        btnDatePicker.setText(getString(R.string.choose_date));
        btnDatePicker.setAllCaps(false);
        linearLayoutDate.addView(btnDatePicker);
        // The slot is copied into a final local because dateIndex keeps growing as later date rows
        // are built. The listener must keep pointing at this row's entry in dates.
        final int index = dateIndex;
        btnDatePicker.setOnClickListener(view -> showDatePicker(index, btnDatePicker, linearLayoutDate, view));
        dateIndex++;
        return linearLayoutDate;
    }

    // Função para criar linha de Time
    private LinearLayout createTimeRow(final ChecklistFormField field, final List<ChecklistFieldRef> fRef) {
        // Time slots index the times array, which stays null until onTimeSet fills the slot.
        final ChecklistFieldRef newFieldRef = new ChecklistFieldRef();
        newFieldRef.setFieldId(field.getIdCloud());
        newFieldRef.setIndex(String.valueOf(timeIndex));
        newFieldRef.setType("time");
        fRef.add(newFieldRef);

        //---------------------------------------------------Linha de Time
        LinearLayout linearLayoutTime = createCardLayout(LinearLayout.VERTICAL, Gravity.CENTER_VERTICAL);
        linearLayoutTime.setWeightSum(2);

        TextView txtTime = new TextView(getApplicationContext());
        String requiredSymbolTime = field.getRequired().equals("true")
                ? (" (" + getString(R.string.required) + ")")
                : "";
        txtTime.setText(field.getName() + requiredSymbolTime);
        txtTime.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        txtTime.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        txtTime.setTextSize(18);
        txtTime.setTextColor(getResources().getColor(R.color.primaryColor));
        txtTime.setPadding(16,16,0,8);
        linearLayoutTime.addView(txtTime);

        Button btnTimePicker = new Button(getApplicationContext());
        btnTimePicker.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        btnTimePicker.setText(getString(R.string.choose_date));
        btnTimePicker.setAllCaps(false);
        linearLayoutTime.addView(btnTimePicker);
        final int index = timeIndex;
        // Same slot capture as the date row; the picker writes times at this index and relabels
        // this button.
        btnTimePicker.setOnClickListener(view -> showTimePicker(index, btnTimePicker, linearLayoutTime, view));
        timeIndex++;
        return linearLayoutTime;
    }

    // Função para criar linha de foto
    private LinearLayout createPhotoRow(final ChecklistFormField field, final List<ChecklistFieldRef> fRef) {
        // Photo refs carry type attachment and subtype photo, which is the pair savePhotoAnswer
        // filters on besides the index.
        final ChecklistFieldRef newFieldRef = new ChecklistFieldRef();
        newFieldRef.setFieldId(field.getIdCloud());
        newFieldRef.setIndex(String.valueOf(photoIndex));
        newFieldRef.setType("attachment");
        newFieldRef.setSubtype("photo");
        fRef.add(newFieldRef);

        //---------------------------------------------------Linha de Photo
        LinearLayout linearLayoutPhoto = createCardLayout(LinearLayout.VERTICAL, Gravity.CENTER_VERTICAL);

        TextView txtPhoto = new TextView(getApplicationContext());
        String requiredSymbolPhoto = field.getRequired().equals("true")
                ? (" (" + getString(R.string.required) + ")")
                : "";
        txtPhoto.setText(field.getName() + requiredSymbolPhoto);
        txtPhoto.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        txtPhoto.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        txtPhoto.setTextSize(18);
        txtPhoto.setTextColor(getResources().getColor(R.color.primaryColor));
        txtPhoto.setPadding(16,16,0,8);
        linearLayoutPhoto.addView(txtPhoto);

        Button btnPhotoPicker = new Button(getApplicationContext());
        btnPhotoPicker.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        btnPhotoPicker.setText(getString(R.string.take_photo));
        btnPhotoPicker.setAllCaps(false);
        linearLayoutPhoto.addView(btnPhotoPicker);
        final int index = photoIndex;

        // Choice 0 opens the camera screen and choice 1 the gallery. The button label changes as
        // soon as a choice is made, before any photo has come back.
        final CharSequence[] items = {getString(R.string.take_photo_now), getString(R.string.choose_from_gallery)};

        // The dialog is built once per photo row and reused on every tap. It is not cancelable, so
        // it closes only through a choice or the negative button.
        final AlertDialog dialogPhoto =
                new AlertDialog.Builder(context)
                        .setCancelable(false)
                        .setSingleChoiceItems(items, -1, (dialog, item) -> {

                            switch (item) {
                                case 0:
                                    openCamera(index);
                                    btnPhotoPicker.setText(getString(R.string.change_photo));
                                    break;
                                case 1:
                                    openGallery(index);
                                    btnPhotoPicker.setText(getString(R.string.change_photo));
                                    break;
                            }
                            dialog.dismiss();
                        })
                        .setNegativeButton(android.R.string.no, (dialog, which) -> doNothing(dialog, which))
                        .create();

        btnPhotoPicker.setOnClickListener(view -> {

            // Tapping again discards the current photo first: the file is deleted, the preview is
            // cleared and both slots are set to null. If the user then closes the dialog with the
            // negative button, the field stays empty instead of keeping the old photo.
            if (photoPaths[index] != null) {
                File myFile2 = new File(photoPaths[index]);
                myFile2.delete();
                photoViews[index].setImageResource(0);
                photoPaths[index] = null;
                photoSources[index] = null;
            }

            dialogPhoto.show();

        });

        LinearLayout.LayoutParams layoutParamsForImage = new LinearLayout.LayoutParams(500, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsForImage.gravity = Gravity.CENTER;

        photoViews[photoIndex] = new ImageView(getApplicationContext());
        photoViews[photoIndex].setLayoutParams(new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(500,ViewGroup.LayoutParams.MATCH_PARENT)));
        photoViews[photoIndex].setAdjustViewBounds(true);
        photoViews[photoIndex].setPadding(10, 0, 10, 10);
        photoViews[photoIndex].setScaleType(ImageView.ScaleType.CENTER_CROP);
        // These 500-pixel-wide centred params replace the ones set a few lines above, so they
        // decide the preview size inside the card.
        photoViews[photoIndex].setLayoutParams(layoutParamsForImage);
        linearLayoutPhoto.addView(photoViews[photoIndex]);

        photoIndex++;
        return linearLayoutPhoto;
    }

    // Função para criar linha de assinatura
    private LinearLayout createSignatureRow(final ChecklistFormField field, final List<ChecklistFieldRef> fRef) {
        // Signature refs carry type attachment and subtype signature and index signaturePaths and
        // signatureViews.
        final ChecklistFieldRef newFieldRef = new ChecklistFieldRef();
        newFieldRef.setFieldId(field.getIdCloud());
        newFieldRef.setIndex(String.valueOf(signatureIndex));
        newFieldRef.setType("attachment");
        newFieldRef.setSubtype("signature");
        fRef.add(newFieldRef);

        //---------------------------------------------------Linha de Signature
        LinearLayout linearLayoutSignature = createCardLayout(LinearLayout.VERTICAL, Gravity.CENTER_VERTICAL);

        TextView txtSignature = new TextView(getApplicationContext());
        String requiredSymbolSignature = field.getRequired().equals("true")
                ? (" (" + getString(R.string.required) + ")")
                : "";
        txtSignature.setText(field.getName() + requiredSymbolSignature);
        txtSignature.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        txtSignature.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        txtSignature.setTextSize(18);
        txtSignature.setTextColor(getResources().getColor(R.color.primaryColor));
        txtSignature.setPadding(16,16,0,8);
        linearLayoutSignature.addView(txtSignature);

        Button btnSignaturePicker = new Button(getApplicationContext());
        btnSignaturePicker.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        btnSignaturePicker.setText(getString(R.string.sign));
        btnSignaturePicker.setAllCaps(false);
        linearLayoutSignature.addView(btnSignaturePicker);
        final int index = signatureIndex;

        btnSignaturePicker.setOnClickListener(view -> {

            // As with photos, an existing signature file is deleted and its slot cleared before a
            // new one is requested. AddSignature receives the slot under contadorAttSig with
            // request code 20.
            if (signaturePaths[index] != null) {
                File myFile = new File(signaturePaths[index]);
                myFile.delete();
                signatureViews[index].setImageResource(0);
                signaturePaths[index] = null;
            }

            Intent intent = new Intent(getBaseContext(), AddSignature.class);
            intent.putExtra("contadorAttSig", index);
            startActivityForResult(intent, 20);

        });

        signatureViews[signatureIndex] = new ImageView(getApplicationContext());
        signatureViews[signatureIndex].setLayoutParams(new ViewGroup.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)));
        signatureViews[signatureIndex].setAdjustViewBounds(true);
        signatureViews[signatureIndex].setPadding(10, 0, 10, 10);
        signatureViews[signatureIndex].setScaleType(ImageView.ScaleType.CENTER_CROP);
        linearLayoutSignature.addView(signatureViews[signatureIndex]);

        signatureIndex++;
        return linearLayoutSignature;
    }

    /**
     * Builds a scan button and a hidden text view for the scanned value. The view stays GONE until
     * onActivityResult receives result code 30 for this slot, and its text is what
     * saveQrcodeAnswer stores.
     */
    private LinearLayout createQrcodeRow(final ChecklistFormField field, final List<ChecklistFieldRef> fRef) {
        final ChecklistFieldRef newFieldRef = new ChecklistFieldRef();
        newFieldRef.setFieldId(field.getIdCloud());
        newFieldRef.setIndex(String.valueOf(qrcodeIndex));
        newFieldRef.setType("attachment");
        newFieldRef.setSubtype("qrcode");
        fRef.add(newFieldRef);

        //---------------------------------------------------Linha de Qrcode
        LinearLayout linearLayoutQrcode = createCardLayout(LinearLayout.VERTICAL, Gravity.CENTER_VERTICAL);

        TextView txtQrcode = new TextView(getApplicationContext());
        String requiredSymbolQrcode = field.getRequired().equals("true")
                ? (" (" + getString(R.string.required) + ")")
                : "";
        txtQrcode.setText(field.getName() + requiredSymbolQrcode);
        txtQrcode.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        txtQrcode.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        txtQrcode.setTextSize(18);
        txtQrcode.setTextColor(getResources().getColor(R.color.primaryColor));
        txtQrcode.setPadding(16,16,0,8);
        linearLayoutQrcode.addView(txtQrcode);

        Button btnQrcodePicker = new Button(getApplicationContext());
        btnQrcodePicker.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        btnQrcodePicker.setText(getString(R.string.ler_qrcode));
        btnQrcodePicker.setAllCaps(false);
        linearLayoutQrcode.addView(btnQrcodePicker);
        final int index = qrcodeIndex;

        btnQrcodePicker.setOnClickListener(view -> openQrcodeScanner(index, view));

        qrcodeViews[qrcodeIndex] = new TextView(getApplicationContext());
        qrcodeViews[qrcodeIndex].setVisibility(View.GONE);
        qrcodeViews[qrcodeIndex].setTextColor(getResources().getColor(R.color.primaryColor));
        qrcodeViews[qrcodeIndex].setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        qrcodeViews[qrcodeIndex].setGravity(Gravity.CENTER_HORIZONTAL);
        qrcodeViews[qrcodeIndex].setPadding(10,10,10,10);
        qrcodeViews[qrcodeIndex].setTextSize(16);
        // Linkify.ALL turns web addresses, e-mail addresses and phone numbers in the scanned text
        // into tappable links.
        qrcodeViews[qrcodeIndex].setAutoLinkMask(Linkify.ALL);
        linearLayoutQrcode.addView(qrcodeViews[qrcodeIndex]);

        qrcodeIndex++;
        return linearLayoutQrcode;
    }

    /**
     * Same layout as the QR row, with its own counter and barcodeViews array. Here the value view
     * has no auto-linking, and it is filled by result code 40.
     */
    private LinearLayout createBarcodeRow(final ChecklistFormField field, final List<ChecklistFieldRef> fRef) {
        final ChecklistFieldRef newFieldRef = new ChecklistFieldRef();
        newFieldRef.setFieldId(field.getIdCloud());
        newFieldRef.setIndex(String.valueOf(barcodeIndex));
        newFieldRef.setType("attachment");
        newFieldRef.setSubtype("barcode");
        fRef.add(newFieldRef);

        //---------------------------------------------------Linha de Barcode
        LinearLayout linearLayoutBarcode = createCardLayout(LinearLayout.VERTICAL, Gravity.CENTER_VERTICAL);

        TextView txtBarcode = new TextView(getApplicationContext());
        String requiredSymbolBarcode = field.getRequired().equals("true")
                ? (" (" + getString(R.string.required) + ")")
                : "";
        txtBarcode.setText(field.getName() + requiredSymbolBarcode);
        txtBarcode.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        txtBarcode.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        txtBarcode.setTextSize(18);
        txtBarcode.setTextColor(getResources().getColor(R.color.primaryColor));
        txtBarcode.setPadding(16,16,0,8);
        linearLayoutBarcode.addView(txtBarcode);

        Button btnBarcodePicker = new Button(getApplicationContext());
        btnBarcodePicker.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        btnBarcodePicker.setText(getString(R.string.ler_qrcode));
        btnBarcodePicker.setAllCaps(false);
        linearLayoutBarcode.addView(btnBarcodePicker);
        final int index = barcodeIndex;

        // The click handler calls openBarcodeScanner, which picks the scanning screen from the
        // current settings at each tap.
        btnBarcodePicker.setOnClickListener(view -> openBarcodeScanner(index, view));

        barcodeViews[barcodeIndex] = new TextView(getApplicationContext());
        barcodeViews[barcodeIndex].setVisibility(View.GONE);
        barcodeViews[barcodeIndex].setTextColor(getResources().getColor(R.color.primaryColor));
        barcodeViews[barcodeIndex].setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        barcodeViews[barcodeIndex].setGravity(Gravity.CENTER_HORIZONTAL);
        barcodeViews[barcodeIndex].setPadding(10,10,10,10);
        barcodeViews[barcodeIndex].setTextSize(16);
        linearLayoutBarcode.addView(barcodeViews[barcodeIndex]);

        barcodeIndex++;
        return linearLayoutBarcode;
    }

    /**
     * Wraps a padded LinearLayout in a CardView and returns the inner layout, not the card.
     * Callers add their views to the inner layout. onCreate then reaches the card through
     * getRootView: while nothing is attached to the window, the topmost ancestor of the inner
     * layout is the CardView.
     */
    private LinearLayout createCardLayout(int orientation, int gravity) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, // Largura do card
                ViewGroup.LayoutParams.WRAP_CONTENT   // Altura do card
        );
        layoutParams.setMargins(10, 0, 10, 25);

        CardView cardView = new CardView(context);
        cardView.setLayoutParams(layoutParams);
        cardView.setRadius(15);        // Definir o raio dos cantos
        cardView.setPadding(25, 25, 25, 25);
        cardView.setMaxCardElevation(30);
        // The second call overrides the first, so the maximum elevation ends up as 6.
        cardView.setMaxCardElevation(6);

        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setOrientation(orientation);
        linearLayout.setGravity(gravity);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setPadding(10, 10, 10, 10);

        // Once it has been added here, the inner layout has a parent, so it cannot be added
        // anywhere else; adding it again would throw IllegalStateException.
        cardView.addView(linearLayout);

        return linearLayout;

    }

    /**
     * Back presses are swallowed, so this screen closes only through discard, a successful send,
     * or the early exits in onCreate.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Request code 115 comes back from the printer scanning screen. Every other branch dispatches
     * on resultCode alone, with the slot index in the extra cont: 10 photo, 19 photo skipped, 20
     * signature, 29 signature cleared, 30 QR value, 39 ignored, 40 barcode.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After pairing, the connection is stored on the application class. If the paired
        // printer's name starts with P25, connectWith with a fresh PrintStyle creates it;
        // otherwise the manager's getPrinter is used.
        if (requestCode == 115 && resultCode == RESULT_OK) {
            PrinterManager printerHelper = PrinterManager.instance;
            if (printerHelper.hasPairedPrinter()) {
                if (printerHelper.getPairedPrinter().getName().startsWith("P25")) {
                    MyApplicationClass.printerConnection = printerHelper.connectWith(new PrintStyle());
                } else {
                    MyApplicationClass.printerConnection = printerHelper.getPrinter();
                }
            }
        }
        // From here on, data and its extras are read without null checks, so the child screens
        // must return an intent with extras for these codes.
        if (resultCode == 10) {
            int contador = data.getExtras().getInt("cont");
            photoPaths[contador] = data.getExtras().getString("path");
            photoSources[contador] = data.getExtras().getString("fileSource");
            // Picasso loads the file into the preview. Any exception thrown while starting the
            // load is swallowed, and the recorded path stays in place.
            try {
                File myFile = new File(photoPaths[contador]);
                Picasso.get()
                        .load(myFile).into(photoViews[contador]);
            } catch (Exception e) {
            }
        } else if (resultCode == 19) {
            // The dialog offers only a yes button. Confirming calls skipPhoto, which sets the
            // shared flag that lets every photo field pass validation.
            new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.without_photo))
                    .setMessage(getString(R.string.send_without_photo))
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> skipPhoto(dialog, which))
                    .show();
        } else if (resultCode == 20) {
            int contador = data.getExtras().getInt("cont");
            signaturePaths[contador] = data.getExtras().getString("path");
            try {
                File mFile = new File(signaturePaths[contador]);
                Picasso.get()
                        .load(mFile).into(signatureViews[contador]);
            } catch (Exception e) {
            }
        } else if (resultCode == 29) {
            int contador = data.getExtras().getInt("cont");
            // Only the path is cleared. The preview image was already cleared when the signature
            // button was tapped, before AddSignature was opened.
            signaturePaths[contador] = null;
        } else if (resultCode == 30) {
            int contador = data.getExtras().getInt("cont");
            String qrcode = data.getExtras().getString("value");
            // Showing the view and setting its text is what makes the QR field count as filled for
            // saveQrcodeAnswer.
            qrcodeViews[contador].setVisibility(View.VISIBLE);
            qrcodeViews[contador].setText(qrcode);
        } else if (resultCode == 39) {

        } else if (resultCode == 40) {
            int contador = data.getExtras().getInt("cont");
            String barcode = data.getExtras().getString("value");
            barcodeViews[contador].setVisibility(View.VISIBLE);
            barcodeViews[contador].setText(barcode);
        }
    }

    /**
     * Builds the whole form in one pass, and the order of steps matters. The counting loop must
     * run before the arrays are allocated, and the indexes must be zero with a fresh fieldRefs
     * before the build loop. Each create*Row writes slot n of an array whose length came from that
     * count.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_checklist);
        context = this;
        user = MyApplicationClass.appConfig;
        lastClickTime = 0;
        ConfigsGerais configsGerais;
        // Called first so that a printer connection left over from an earlier pairing gets this
        // screen's toast listener.
        setupPrinter();

        Bundle params = getIntent().getExtras();
        // getLong returns 0 when the extra is missing, and then no record is found. The Bundle
        // itself must exist, so this screen must be started with extras.
        tobeFilledId = params.getLong("checklist_tobefilled_id");
        final ChecklistToBeFilled tobeFilled = SugarRecord.findById(
                ChecklistToBeFilled.class,
                tobeFilledId
        );
        // A record that no longer exists closes the screen before any view is built.
        if (tobeFilled == null) {
            finish();
            return;
        }

        trigger = tobeFilled.getTrigger();
        entityId = tobeFilled.getEntityId();
        checklistRulesId = tobeFilled.getChecklist_rules_id();
        checklistFormId = tobeFilled.getChecklist_form_id();

        if (tobeFilled.getSecondaryTitle() != null) {
            secondaryTitle = tobeFilled.getSecondaryTitle();
        }

        ChecklistForm cForm;
        // get(0) throws on an empty result, so a missing form lands in the catch. There the
        // pending record is deleted; if others with the same trigger remain, ChecklistDispatcher
        // is started to handle them, and this screen closes.
        try {
            cForm = ChecklistForm.find(
                    ChecklistForm.class,
                    "id_cloud = ?", checklistFormId).get(0);
        } catch (Exception e) {
            tobeFilled.delete();
            List<ChecklistToBeFilled> toBeFilledList = ChecklistToBeFilled.find(
                    ChecklistToBeFilled.class,
                    "trigger = ?", trigger);
            if (toBeFilledList.size() > 0) {
                Intent checklistDispatcher = new Intent(context, ChecklistDispatcher.class);
                checklistDispatcher.putExtra("trigger", trigger);
                startActivity(checklistDispatcher);
            }
            finish();
            return;
        }

        // cast(sequence as integer) sorts numerically, so a field with sequence 10 follows 9
        // instead of following 1 as a text sort would.
        formFields = ChecklistFormField.find(
                ChecklistFormField.class,
                "checklist_form_id = ?",
                new String[]{cForm.getIdCloud()},
                null,
                "cast(sequence as integer)",
                null);
        LinearLayout layoutView = findViewById(R.id.body);
        LinearLayout bottomButtons = findViewById(R.id.bottomButtons);
        TextView txtTitle = findViewById(R.id.textView2);
        TextView txtSecondaryTitle = findViewById(R.id.txtTitle2);
        TextView txtTriggerLabel = findViewById(R.id.txtTitle3);
        txtTitle.setText(cForm.getName());

        // Without a secondary title, its view is hidden. addHeader then prints the title passed to
        // it instead.
        if (secondaryTitle != null) {
            txtSecondaryTitle.setText(secondaryTitle);
        } else {
            txtSecondaryTitle.setVisibility(View.GONE);
        }

        // Unknown triggers leave txtTriggerLabel with the text from the layout.
        switch(trigger) {
            case "start_route":
                txtTriggerLabel.setText("(" + getString(R.string.checklist_start_route) + ")");
                break;
            case "end_route":
                txtTriggerLabel.setText("(" + getString(R.string.checklist_end_route) + ")");
                break;
            case "arrived_service":
                txtTriggerLabel.setText("(" + getString(R.string.checklist_arrived_service) + ")");
                break;
            case "start_shift":
                txtTriggerLabel.setText("(" + getString(R.string.checklist_start_shift) + ")");
                break;
            case "end_shift":
                txtTriggerLabel.setText("(" + getString(R.string.checklist_end_shift) + ")");
                break;
            case "start_service":
                txtTriggerLabel.setText("(" + getString(R.string.checklist_start_service) + ")");
                break;
            case "finished_service":
                txtTriggerLabel.setText("(" + getString(R.string.checklist_finished_service) + ")");
                break;
            case "refused_service":
                txtTriggerLabel.setText("(" + getString(R.string.checklist_refused_service) + ")");
                break;
            case "manually":
                txtTriggerLabel.setText("(" + getString(R.string.checklist_manually) + ")");
                break;
            case "event_reported":
                txtTriggerLabel.setText("(" + getString(R.string.checklist_event_reported) + ")");
                break;
            default:

        }

        // Getting read for forms array
        int textTextareaCount = 0;
        int numberCount = 0;
        int checkBoxCount = 0;
        int radioCount = 0;
        int selectCount = 0;
        int dateCount = 0;
        int timeCount = 0;
        int photoCount = 0;
        int signatureCount = 0;
        int qrcodeCount = 0;
        int barcodeCount = 0;

        // Counting pass. Text, number, checkbox, radio, select, date and time are counted by type,
        // while photo, signature, QR and barcode are counted by subtype alone. Each count becomes
        // an array length, so it must equal the number of cards the build loop will create for
        // that kind.
        for (final ChecklistFormField field : formFields) {
            if (field.getType().equals("text")) {
                textTextareaCount++;
            }
            if (field.getType().equals("number")) {
                numberCount++;
            }
            if (field.getType().equals("checkbox")) {
                checkBoxCount++;
            }
            if (field.getType().equals("radio")) {
                radioCount++;
            }
            if (field.getType().equals("select")) {
                selectCount++;
            }
            if (field.getType().equals("date")) {
                dateCount++;
            }
            if (field.getType().equals("time")) {
                timeCount++;
            }
            if (field.getSubtype() != null
                    && field.getSubtype().equals("photo")) {
                photoCount++;
            }
            if (field.getSubtype() != null
                    && field.getSubtype().equals("signature")) {
                signatureCount++;
            }
            if (field.getSubtype() != null
                    && field.getSubtype().equals("qrcode")) {
                qrcodeCount++;
            }
            if (field.getSubtype() != null
                    && field.getSubtype().equals("barcode")) {
                barcodeCount++;
            }
        }

        qrcodeViews = new TextView[qrcodeCount];
        barcodeViews = new TextView[barcodeCount];
        textInputs = new EditText[textTextareaCount];
        numberInputs = new EditText[numberCount];
        // Each checkbox and radio field gets a fixed row of 50 option columns, whatever its real
        // option count.
        checkBoxes = new CheckBox[checkBoxCount][50];
        radioButtons = new RadioButton[radioCount][50];
        spinners = new Spinner[selectCount];
        dates = new String[dateCount];
        times = new String[timeCount];
        photoViews = new ImageView[photoCount];
        photoPaths = new String[photoCount];
        photoSources = new String[photoCount];
        signatureViews = new ImageView[signatureCount];
        signaturePaths = new String[signatureCount];

        // Resetting indexes
        textIndex = 0;
        numberIndex = 0;
        checkboxIndex = 0;
        radioIndex = 0;
        selectIndex = 0;
        dateIndex = 0;
        timeIndex = 0;
        photoIndex = 0;
        signatureIndex = 0;
        qrcodeIndex = 0;
        barcodeIndex = 0;
        // A fresh list so the refs describe only the cards built below; the save methods scan
        // every entry in it.
        fieldRefs = new ArrayList<>();

        // Dynamic fields creation
        for (final ChecklistFormField field : formFields) {

            //-----------------------------------------------------------------Linha de Divisão
            if (field.getType().equals("line")) {
                // Divider, title and description cards go straight into the body, because those
                // builders return a standalone layout rather than a card.
                layoutView.addView(createDividerRow());
            }

            //-----------------------------------------------------------------Linha de Título
            if (field.getType().equals("title")) {
                // A title field whose subtype is null, or is neither title nor description, adds
                // nothing.
                if(field.getSubtype() != null && field.getSubtype().equals("title")) {
                    layoutView.addView(createTitleRow(field));
                } else if(field.getSubtype() != null && field.getSubtype().equals("description")) {
                    layoutView.addView(createDescriptionRow(field));
                }
            }

            // Linha do TEXT
            if (field.getType().equals("text")) {
                // getRootView returns the CardView that createCardLayout made, because the inner
                // layout is not yet attached to the window. Adding the inner layout itself would
                // throw IllegalStateException, since the card is already its parent.
                layoutView.addView(createTextRow(field, fieldRefs).getRootView());
            }

            // Linha de NUMBER
            if (field.getType().equals("number")) {
                layoutView.addView(createNumberRow(field, fieldRefs).getRootView());
            }

            // Linha de CHECKBOX
            if (field.getType().equals("checkbox")) {
                layoutView.addView(createCheckboxRow(field, fieldRefs).getRootView());
            }

            // Linha de RADIO
            if (field.getType().equals("radio")) {
                layoutView.addView(createRadioRow(field, fieldRefs).getRootView());
            }

            // Linha de SELECT
            if (field.getType().equals("select")) {
                layoutView.addView(createSelectRow(field, fieldRefs).getRootView());
            }

            // Linha de DATA
            if (field.getType().equals("date")) {
                layoutView.addView(createDateRow(field, fieldRefs).getRootView());
            }

            // Linha de TIME
            if (field.getType().equals("time")) {
                layoutView.addView(createTimeRow(field, fieldRefs).getRootView());
            }

            // Linha das FOTOS
            if (field.getType().equals("attachment")
                    && field.getSubtype().equals("photo")) {
                // Attachment cards are chosen by subtype; an attachment with any other subtype
                // gets no card.
                layoutView.addView(createPhotoRow(field, fieldRefs).getRootView());
            }

            // Linha das Assinaturas
            if (field.getType().equals("attachment")
                    && field.getSubtype().equals("signature")) {
                layoutView.addView(createSignatureRow(field, fieldRefs).getRootView());
            }

            // Linha do QR
            if (field.getType().equals("attachment")
                    && field.getSubtype().equals("qrcode")) {
                layoutView.addView(createQrcodeRow(field, fieldRefs).getRootView());
            }

            // Linha do Barcode
            if (field.getType().equals("attachment")
                    && field.getSubtype().equals("barcode")) {
                layoutView.addView(createBarcodeRow(field, fieldRefs).getRootView());
            }

        }

        // The first ConfigsGerais row decides whether the print button is shown and how the bottom
        // bar is weighted.
        configsGerais = ConfigsGerais.first(ConfigsGerais.class);
        // Setting buttons' events
        Button btnDiscard = findViewById(R.id.btnDiscard);
        // The bottom bar's weight sum follows the visible buttons: manual with printing 3, manual
        // without printing 2, other triggers without printing 1. For other triggers with printing
        // enabled, the weight sum is left as the layout defines it. Discard is shown only for the
        // manual trigger.
        if (trigger.equals("manually")) {
            if (configsGerais.isThermalPrinterBluetoothEnabled()) {
                bottomButtons.setWeightSum(3f);
            } else {
                bottomButtons.setWeightSum(2f);
            }
            btnDiscard.setVisibility(View.VISIBLE);
            btnDiscard.setOnClickListener(view -> discardFilled(tobeFilled, view));
        } else {
            btnDiscard.setVisibility(View.GONE);
        }

        Button btnSend = findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this::submitChecklist);
        Button btnPrint = findViewById(R.id.btnPrint);
        if (configsGerais.isThermalPrinterBluetoothEnabled()) {
            // The trigger label view is passed in so that printing reads its current text as the
            // fallback header title.
            btnPrint.setOnClickListener(view -> printChecklist(txtTriggerLabel, view));
        } else {
            if (trigger.equals("manually")) {
                bottomButtons.setWeightSum(2f);
            } else {
                bottomButtons.setWeightSum(1f);
            }
            btnPrint.setVisibility(View.GONE);
        }
    }

    /**
     * Starts AddBarcodeMlkit in QR mode, with isBarcode false and the slot under contadorAttQr,
     * using request code 30. onActivityResult then expects result code 30 with the slot under cont
     * and the text under value.
     */
    private void openQrcodeScanner(int index, View view) {
        Intent qrcodeScanner = new Intent(getBaseContext(), AddBarcodeMlkit.class);
        qrcodeScanner.putExtra("origem", "checklist");
        qrcodeScanner.putExtra("contadorAttQr", index);
        qrcodeScanner.putExtra("isBarcode", false);
        startActivityForResult(qrcodeScanner, 30);
    }

    /**
     * The settings are read again on every tap, so a change to the Bluetooth barcode option
     * applies without rebuilding the form. Either screen receives the slot under contadorAttBar
     * and fills the field by answering with result code 40.
     */
    private void openBarcodeScanner(int index, View view) {
        Intent barcodeScanner;
        if (ConfigsGerais
                .first(ConfigsGerais.class)
                .isBarcodeBluetoothEnabled()
        ) {
            barcodeScanner = new Intent(getBaseContext(), AddBarCodeBt.class);
        } else {
            barcodeScanner = new Intent(getBaseContext(), AddBarcodeMlkit.class);
        }
        barcodeScanner.putExtra("origem", "checklist");
        barcodeScanner.putExtra("contadorAttBar", index);
        barcodeScanner.putExtra("isBarcode", true);
        startActivityForResult(barcodeScanner, 40);
    }

    /**
     * Clears photoSkipped so the new capture is validated normally. The slot is sent as
     * contadorAttPhoto and comes back as cont with result code 10.
     */
    private void openCamera(int contador) {
        photoSkipped = false;
        Intent cameraIntent = new Intent(getBaseContext(), AddPhotoCameraX.class);
        cameraIntent.putExtra("origem", "checklist");
        cameraIntent.putExtra("contadorAttPhoto", contador);
        startActivityForResult(cameraIntent, 10);

    }

    /**
     * Same contract as openCamera, but through AddGallery. The returned source tag ends up in
     * photoSources and is uploaded as file_source.
     */
    private void openGallery(int contador) {
        photoSkipped = false;
        Intent galleryIntent = new Intent(FillChecklist.this, AddGallery.class);
        galleryIntent.putExtra("origem", "checklist");
        galleryIntent.putExtra("contadorAttPhoto", contador);
        startActivityForResult(galleryIntent, 10);
    }

    /**
     * Runs every field through its save method in form order. The per-kind counters start at zero,
     * so the nth field of a kind matches slot n and its ChecklistFieldRef. In save mode the
     * answers are staged as ChecklistAnswer rows; in print mode nothing is saved and the same pass
     * only fills elementsPrint.
     */
    private void saveChecklist(boolean isPrint, String title, long tobeFilledId) {
        ArrayList<ByteListProvider> elementsPrint = new ArrayList<>();
        // The header is built in both modes, so the company lookup in addHeader runs even when the
        // checklist is only being saved.
        addHeader(elementsPrint, title);
        // Once a save method returns false, result stays false and every later field is skipped
        // without advancing its counter. The failing method has already shown the alert and
        // deleted all staged answers.
        boolean result = true;
        int countText, countNumber, countCheckbox, countRadio, countSelect, countDate,
                countTime, countPhoto, countSignature, countQrcode, countBarcode;
        countText = countNumber = countCheckbox = countRadio = countSelect = countDate =
                countTime = countPhoto = countSignature = countQrcode = countBarcode = 0;
        for (final ChecklistFormField field : formFields) {

            // For example, with fields text, number, text, the second text field arrives with
            // countText 1. It matches the ref whose index is "1", which points to the second entry
            // of textInputs.
            if (result && field.getType().equals("text")) {
                result = saveTextAnswer(field, countText, isPrint, elementsPrint);
                countText++;
            }

            // Salvando resposta do NUMBER
            if (result && field.getType().equals("number")) {
                result = saveNumberAnswer(field, countNumber, isPrint, elementsPrint);
                countNumber++;
            }

            // Salvando resposta do CHECKBOX
            if (result && field.getType().equals("checkbox")) {
                result = saveCheckboxAnswer(field, countCheckbox, isPrint, elementsPrint);
                countCheckbox++;
            }

            // Salvando resposta da RADIO
            if (result && field.getType().equals("radio")) {
                result = saveRadioAnswer(field, countRadio, isPrint, elementsPrint);
                countRadio++;
            }

            // Salvando resposta da SELECT
            if (result && field.getType().equals("select")) {
                result = saveSelectAnswer(field, countSelect, isPrint, elementsPrint);
                countSelect++;
            }

            // Salvando resposta da DATE
            if (result && field.getType().equals("date")) {
                result = saveDateAnswer(field, countDate, isPrint, elementsPrint);
                countDate++;
            }

            // Salvando resposta da TIME
            if (result && field.getType().equals("time")) {
                result = saveTimeAnswer(field, countTime, isPrint, elementsPrint);
                countTime++;
            }

            // Salvando a PHOTO
            if (result && field.getSubtype() != null
                    && field.getSubtype().equals("photo")) {
                // Photos get no print list, and the same holds for QR codes and barcodes below, so
                // those answers never appear on paper.
                result = savePhotoAnswer(field, countPhoto, isPrint);
                countPhoto++;
            }

            // Salvando a SIGNATURE
            if (result && field.getSubtype() != null
                    && field.getSubtype().equals("signature")) {
                result = saveSignatureAnswer(field, countSignature, isPrint, elementsPrint);
                countSignature++;
            }

            // Salvando a Resposta do Qr
            if (result && field.getSubtype() != null
                    && field.getSubtype().equals("qrcode")) {
                result = saveQrcodeAnswer(field, countQrcode, isPrint);
                countQrcode++;
            }

            // Salvando a Resposta do Barcode
            if (result && field.getSubtype() != null
                    && field.getSubtype().equals("barcode")) {
                result = saveBarcodeAnswer(field, countBarcode, isPrint);
                countBarcode++;
            }

        }
        addFooter(elementsPrint);

        // Printing returns here whatever result is. A print therefore stops after the last field
        // before a failed required one, and nothing is synced or dispatched in print mode.
        if (isPrint) {
            MyApplicationClass.printerConnection.printBytes(elementsPrint);
            return;
        }

        if (!result) {
            return;
        }

        // runOnUiThread runs the action at once when called on the UI thread, as from a button
        // click. So syncAnswers reads the staged answers before the deleteAll below clears them.
        runOnUiThread(this::syncAnswers);

        // The pending record is fetched again by id and deleted only after the answers have been
        // queued.
        ChecklistToBeFilled ctbf = SugarRecord.findById(
                ChecklistToBeFilled.class,
                tobeFilledId
        );
        if (ctbf != null) {
            ctbf.delete();
        }

        // ChecklistAnswer works as a staging table. It is emptied here after its rows have been
        // converted, and also by any save method that fails validation.
        SugarRecord.deleteAll(ChecklistAnswer.class);

        // The dispatcher is started with the same trigger, so it can carry on with the next
        // checklist pending for that event.
        Intent checklistDispatcher = new Intent(MyApplicationClass.appContext, ChecklistDispatcher.class);
        checklistDispatcher.putExtra("trigger", trigger);
        startActivity(checklistDispatcher);
        finish();
    }

    /**
     * Finds the ref for text slot countText and validates it. A getRequired of false always
     * passes; true passes only with non-empty text, since matches("") is true only for the empty
     * string, so spaces count as filled; any other value fails. On failure it focuses the box,
     * shows the alert and empties the staging table.
     */
    private boolean saveTextAnswer(final ChecklistFormField field, int countText, boolean isPrint, ArrayList<ByteListProvider> elementsPrint) {
        for (final ChecklistFieldRef fRef : fieldRefs) {
            if (fRef.getType().equals("text")
                    && fRef.getIndex().equals(String.valueOf(countText))) {
                if (field.getRequired().equals("false")
                        || (field.getRequired().equals("true")
                        && !textInputs[countText].getText().toString().matches(""))) {
                    ChecklistAnswer ca = new ChecklistAnswer();
                    ca.setChecklistId(checklistFormId);
                    ca.setChecklistRulesId(checklistRulesId);
                    ca.setFieldId(fRef.getFieldId());
                    ca.setFieldValue(textInputs[countText].getText().toString());
                    ca.setTrigger(trigger);
                    ca.setEntityId(entityId);
                    // In print mode the answer object is built but never saved; only its value is
                    // printed, and an empty value prints nothing.
                    if (!isPrint) {
                        ca.save();
                    }
                    if (isPrint && ca.getFieldValue() != null && !ca.getFieldValue().matches("")) {
                        // Each printed answer is a bold label line with the field name and a
                        // colon, followed by the value with one trailing newline, both styled from
                        // PrintStyle.defaults.
                        elementsPrint.add(new PrintText.Builder()
                                .text(field.getName() + ":" + "\n")
                                .font(PrintStyle.defaults.getFontFace())
                                .fontSize(PrintStyle.defaults.getFontSize())
                                .bold(PrintStyle.defaults.getLabelWeight())
                                .spacing(PrintStyle.defaults.getAlignment())
                                .alignment(PrintStyle.defaults.getMargin())
                                .build());
                        elementsPrint.add(new PrintText.Builder()
                                .text(ca.getFieldValue())
                                .font(PrintStyle.defaults.getFontFace())
                                .fontSize(PrintStyle.defaults.getFontSize())
                                .bold(PrintStyle.defaults.getWeight())
                                .spacing(PrintStyle.defaults.getIndent())
                                .alignment(PrintStyle.defaults.getMargin())
                                .newLines(1)
                                .build());
                    }
                } else {
                    textInputs[countText].setFocusableInTouchMode(true);
                    textInputs[countText].requestFocus();
                    Toast.makeText(getBaseContext(), getString(R.string.checklist_alert), Toast.LENGTH_LONG).show();
                    SugarRecord.deleteAll(ChecklistAnswer.class);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same rule as the text save, except that the box is not focused on failure. The stored value
     * is the raw text, with whichever separator was typed.
     */
    private boolean saveNumberAnswer(final ChecklistFormField field, int countNumber, boolean isPrint, ArrayList<ByteListProvider> elementsPrint) {
        for (final ChecklistFieldRef fRef : fieldRefs) {
            if (fRef.getType().equals("number")
                    && fRef.getIndex().equals(String.valueOf(countNumber))) {
                if (field.getRequired().equals("false")
                        || (field.getRequired().equals("true")
                        && !numberInputs[countNumber].getText().toString().matches(""))) {
                    ChecklistAnswer ca = new ChecklistAnswer();
                    ca.setChecklistId(checklistFormId);
                    ca.setChecklistRulesId(checklistRulesId);
                    ca.setFieldId(fRef.getFieldId());
                    ca.setFieldValue(numberInputs[countNumber].getText().toString());
                    ca.setTrigger(trigger);
                    ca.setEntityId(entityId);
                    if (!isPrint) {
                        ca.save();
                    }
                    if (isPrint && ca.getFieldValue() != null && !ca.getFieldValue().matches("")) {
                        elementsPrint.add(new PrintText.Builder()
                                .text(field.getName() + ":" + "\n")
                                .font(PrintStyle.defaults.getFontFace())
                                .fontSize(PrintStyle.defaults.getFontSize())
                                .bold(PrintStyle.defaults.getLabelWeight())
                                .spacing(PrintStyle.defaults.getAlignment())
                                .alignment(PrintStyle.defaults.getMargin())
                                .build());
                        elementsPrint.add(new PrintText.Builder()
                                .text(ca.getFieldValue())
                                .font(PrintStyle.defaults.getFontFace())
                                .fontSize(PrintStyle.defaults.getFontSize())
                                .bold(PrintStyle.defaults.getWeight())
                                .spacing(PrintStyle.defaults.getIndent())
                                .alignment(PrintStyle.defaults.getMargin())
                                .newLines(1)
                                .build());
                    }
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.checklist_alert), Toast.LENGTH_LONG).show();
                    SugarRecord.deleteAll(ChecklistAnswer.class);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The options are queried again only to learn how many columns of this field's row to read.
     * Their count and order must match what createCheckboxRow built.
     */
    private boolean saveCheckboxAnswer(final ChecklistFormField field, int countCheckbox, boolean isPrint, ArrayList<ByteListProvider> elementsPrint) {
        final List<ChecklistFormFieldOption> options = ChecklistFormFieldOption.find(
                ChecklistFormFieldOption.class,
                "checklist_form_id = ? and field_id = ?",
                new String[]{field.getChecklistFormId(), field.getIdCloud()},
                null, null, null);
        for (final ChecklistFieldRef fRef : fieldRefs) {
            if (fRef.getType().equals("checkbox")
                    && fRef.getIndex().equals(String.valueOf(countCheckbox))) {
                StringBuilder option = new StringBuilder();
                boolean checkboxFilled = false;
                // A required checkbox field passes only when at least one of its options is
                // ticked.
                for (int j = 0; j < options.size(); j++) {
                    if (checkBoxes[countCheckbox][j].isChecked()) {
                        checkboxFilled = true;
                    }
                }
                if (field.getRequired().equals("false")
                        || (field.getRequired().equals("true")
                        && checkboxFilled)) {
                    int checkbox = 0;
                    // The value is each ticked option's text followed by a newline: with options
                    // A, B and C, and A and C ticked, it is "A\nC\n". An optional field with
                    // nothing ticked still saves an answer with an empty value, which syncAnswers
                    // then skips.
                    for (int j = 0; j < options.size(); j++) {
                        if (checkBoxes[countCheckbox][j].isChecked()) {
                            option.append(checkBoxes[countCheckbox][j].getText().toString()).append("\n");
                            if (isPrint) {
                                // checkbox counts headers printed, so the field label appears
                                // once, just before the first ticked option.
                                if (checkbox == 0) {
                                    elementsPrint.add(new PrintText.Builder()
                                            .text(field.getName() + ":" + "\n")
                                            .font(PrintStyle.defaults.getFontFace())
                                            .fontSize(PrintStyle.defaults.getFontSize())
                                            .bold(PrintStyle.defaults.getLabelWeight())
                                            .spacing(PrintStyle.defaults.getAlignment())
                                            .alignment(PrintStyle.defaults.getMargin())
                                            .build());
                                    checkbox++;
                                }
                                elementsPrint.add(new PrintText.Builder()
                                        .text(checkBoxes[countCheckbox][j].getText().toString() + "\n")
                                        .font(PrintStyle.defaults.getFontFace())
                                        .fontSize(PrintStyle.defaults.getFontSize())
                                        .bold(PrintStyle.defaults.getWeight())
                                        .spacing(PrintStyle.defaults.getAlignment())
                                        .alignment(PrintStyle.defaults.getMargin())
                                        .build());
                            }
                        }
                    }
                    ChecklistAnswer ca = new ChecklistAnswer();
                    ca.setChecklistId(checklistFormId);
                    ca.setChecklistRulesId(checklistRulesId);
                    ca.setFieldId(fRef.getFieldId());
                    ca.setFieldValue(option.toString());
                    ca.setTrigger(trigger);
                    ca.setEntityId(entityId);
                    if (!isPrint) {
                        ca.save();
                    }
                    // A raw byte sequence is appended after every checkbox field that passes, in
                    // both modes. In save mode elementsPrint is never sent, so it only affects
                    // printed output.
                    elementsPrint.add(new PrintRaw.Builder(new byte[]{0x1B, (byte) '3', 20, '\n'}).build());
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.checklist_alert), Toast.LENGTH_LONG).show();
                    SugarRecord.deleteAll(ChecklistAnswer.class);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Saves one answer for the checked button, using its label as the value. Because the buttons
     * share a RadioGroup, at most one answer is saved, and an optional radio field with nothing
     * checked saves none.
     */
    private boolean saveRadioAnswer(final ChecklistFormField field, int countRadio,  boolean isPrint, ArrayList<ByteListProvider> elementsPrint) {
        final List<ChecklistFormFieldOption> options = ChecklistFormFieldOption.find(
                ChecklistFormFieldOption.class,
                "checklist_form_id = ? and field_id = ?",
                new String[]{field.getChecklistFormId(), field.getIdCloud()},
                null, null, null);
        for (final ChecklistFieldRef fRef : fieldRefs) {
            if (fRef.getType().equals("radio")
                    && fRef.getIndex().equals(String.valueOf(countRadio))) {
                boolean radioFilled = false;
                for (int j = 0; j < options.size(); j++) {
                    if (radioButtons[countRadio][j].isChecked()) {
                        radioFilled = true;
                    }
                }
                if (field.getRequired().equals("false")
                        || (field.getRequired().equals("true")
                        && radioFilled)) {
                    for (int j = 0; j < options.size(); j++) {
                        if (radioButtons[countRadio][j].isChecked()) {
                            ChecklistAnswer ca = new ChecklistAnswer();
                            ca.setChecklistId(checklistFormId);
                            ca.setChecklistRulesId(checklistRulesId);
                            ca.setFieldId(fRef.getFieldId());
                            ca.setFieldValue(radioButtons[countRadio][j].getText().toString());
                            ca.setTrigger(trigger);
                            ca.setEntityId(entityId);
                            if (!isPrint) {
                                ca.save();
                            }
                            // The label is printed only inside the checked-button branch, so an
                            // unanswered optional radio field leaves no trace on the printout.
                            if (isPrint && ca.getFieldValue() != null) {
                                elementsPrint.add(new PrintText.Builder()
                                        .text(field.getName() + ":" + "\n")
                                        .font(PrintStyle.defaults.getFontFace())
                                        .fontSize(PrintStyle.defaults.getFontSize())
                                        .bold(PrintStyle.defaults.getLabelWeight())
                                        .spacing(PrintStyle.defaults.getAlignment())
                                        .alignment(PrintStyle.defaults.getMargin())
                                        .build());
                                elementsPrint.add(new PrintText.Builder()
                                        .text(ca.getFieldValue())
                                        .font(PrintStyle.defaults.getFontFace())
                                        .fontSize(PrintStyle.defaults.getFontSize())
                                        .bold(PrintStyle.defaults.getWeight())
                                        .spacing(PrintStyle.defaults.getIndent())
                                        .alignment(PrintStyle.defaults.getMargin())
                                        .newLines(1)
                                        .build());
                            }
                        }
                    }
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.checklist_alert), Toast.LENGTH_LONG).show();
                    SugarRecord.deleteAll(ChecklistAnswer.class);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Has no required check and always returns true. The value is the text of the spinner's
     * current item, which is the first option unless the user changed it.
     */
    private boolean saveSelectAnswer(final ChecklistFormField field, int countSelect, boolean isPrint, ArrayList<ByteListProvider> elementsPrint) {
        for (final ChecklistFieldRef fRef : fieldRefs) {
            if (fRef.getType().equals("select")
                    && fRef.getIndex().equals(String.valueOf(countSelect))) {
                ChecklistAnswer ca = new ChecklistAnswer();
                ca.setChecklistId(checklistFormId);
                ca.setChecklistRulesId(checklistRulesId);
                ca.setFieldId(fRef.getFieldId());
                ca.setFieldValue(String.valueOf(spinners[countSelect].getSelectedItem()));
                ca.setTrigger(trigger);
                ca.setEntityId(entityId);
                if (!isPrint) {
                    ca.save();
                }
                if (isPrint && ca.getFieldValue() != null) {
                    elementsPrint.add(new PrintText.Builder()
                            .text(field.getName() + ":" + "\n")
                            .font(PrintStyle.defaults.getFontFace())
                            .fontSize(PrintStyle.defaults.getFontSize())
                            .bold(PrintStyle.defaults.getLabelWeight())
                            .spacing(PrintStyle.defaults.getAlignment())
                            .alignment(PrintStyle.defaults.getMargin())
                            .build());
                    elementsPrint.add(new PrintText.Builder()
                            .text(ca.getFieldValue())
                            .font(PrintStyle.defaults.getFontFace())
                            .fontSize(PrintStyle.defaults.getFontSize())
                            .bold(PrintStyle.defaults.getWeight())
                            .spacing(PrintStyle.defaults.getIndent())
                            .alignment(PrintStyle.defaults.getMargin())
                            .newLines(1)
                            .build());
                }
            }
        }
        return true;
    }

    /**
     * The value is the text built by onDateSet, or null when an optional date was never picked. A
     * null value is staged, but syncAnswers skips it.
     */
    private boolean saveDateAnswer(final ChecklistFormField field, int countDate, boolean isPrint, ArrayList<ByteListProvider> elementsPrint) {
        for (final ChecklistFieldRef fRef : fieldRefs) {
            if (fRef.getType().equals("date")
                    && fRef.getIndex().equals(String.valueOf(countDate))) {
                if (field.getRequired().equals("false")
                        || (field.getRequired().equals("true")
                        && dates[countDate] != null)) {
                    ChecklistAnswer ca = new ChecklistAnswer();
                    ca.setChecklistId(checklistFormId);
                    ca.setChecklistRulesId(checklistRulesId);
                    ca.setFieldId(fRef.getFieldId());
                    ca.setFieldValue(dates[countDate]);
                    ca.setTrigger(trigger);
                    ca.setEntityId(entityId);
                    if (!isPrint) {
                        ca.save();
                    }
                    if (isPrint && ca.getFieldValue() != null) {
                        elementsPrint.add(new PrintText.Builder()
                                .text(field.getName() + ":" + "\n")
                                .font(PrintStyle.defaults.getFontFace())
                                .fontSize(PrintStyle.defaults.getFontSize())
                                .bold(PrintStyle.defaults.getLabelWeight())
                                .spacing(PrintStyle.defaults.getAlignment())
                                .alignment(PrintStyle.defaults.getMargin())
                                .build());
                        elementsPrint.add(new PrintText.Builder()
                                .text(ca.getFieldValue())
                                .font(PrintStyle.defaults.getFontFace())
                                .fontSize(PrintStyle.defaults.getFontSize())
                                .bold(PrintStyle.defaults.getWeight())
                                .spacing(PrintStyle.defaults.getIndent())
                                .alignment(PrintStyle.defaults.getMargin())
                                .newLines(1)
                                .build());
                    }
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.checklist_alert), Toast.LENGTH_LONG).show();
                    SugarRecord.deleteAll(ChecklistAnswer.class);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Mirrors the date save, reading the times array filled by onTimeSet.
     */
    private boolean saveTimeAnswer(final ChecklistFormField field, int countTime, boolean isPrint, ArrayList<ByteListProvider> elementsPrint) {
        for (final ChecklistFieldRef fRef : fieldRefs) {
            if (fRef.getType().equals("time")
                    && fRef.getIndex().equals(String.valueOf(countTime))) {
                if (field.getRequired().equals("false")
                        || (field.getRequired().equals("true")
                        && times[countTime] != null)) {
                    ChecklistAnswer ca = new ChecklistAnswer();
                    ca.setChecklistId(checklistFormId);
                    ca.setChecklistRulesId(checklistRulesId);
                    ca.setFieldId(fRef.getFieldId());
                    ca.setFieldValue(times[countTime]);
                    ca.setTrigger(trigger);
                    ca.setEntityId(entityId);
                    if (!isPrint) {
                        ca.save();
                    }
                    if (isPrint && ca.getFieldValue() != null) {
                        elementsPrint.add(new PrintText.Builder()
                                .text(field.getName() + ":" + "\n")
                                .font(PrintStyle.defaults.getFontFace())
                                .fontSize(PrintStyle.defaults.getFontSize())
                                .bold(PrintStyle.defaults.getLabelWeight())
                                .spacing(PrintStyle.defaults.getAlignment())
                                .alignment(PrintStyle.defaults.getMargin())
                                .build());
                        elementsPrint.add(new PrintText.Builder()
                                .text(ca.getFieldValue())
                                .font(PrintStyle.defaults.getFontFace())
                                .fontSize(PrintStyle.defaults.getFontSize())
                                .bold(PrintStyle.defaults.getWeight())
                                .spacing(PrintStyle.defaults.getIndent())
                                .alignment(PrintStyle.defaults.getMargin())
                                .newLines(1)
                                .build());
                    }
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.checklist_alert), Toast.LENGTH_LONG).show();
                    SugarRecord.deleteAll(ChecklistAnswer.class);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * photoSkipped sits outside the required test, so once it is set every photo field passes,
     * even one whose path is still null. Answers are marked as images so that syncAnswers uploads
     * the file contents rather than the path alone.
     */
    private boolean savePhotoAnswer(final ChecklistFormField field, int countPhoto, boolean isPrint) {
        for (final ChecklistFieldRef fRef : fieldRefs) {
            if (fRef.getType().equals("attachment")
                    && fRef.getSubtype().equals("photo")
                    && fRef.getIndex().equals(String.valueOf(countPhoto))) {
                if (field.getRequired().equals("false")
                        || (field.getRequired().equals("true")
                        && photoPaths[countPhoto] != null) || photoSkipped) {
                    ChecklistAnswer ca = new ChecklistAnswer();
                    ca.setTipoImagem(true);
                    ca.setChecklistId(checklistFormId);
                    ca.setChecklistRulesId(checklistRulesId);
                    ca.setFieldId(fRef.getFieldId());
                    ca.setFieldValue(photoPaths[countPhoto]);
                    ca.setFileSource(photoSources[countPhoto]);
                    ca.setTrigger(trigger);
                    ca.setEntityId(entityId);
                    if (!isPrint) ca.save();
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.checklist_alert), Toast.LENGTH_LONG).show();
                    SugarRecord.deleteAll(ChecklistAnswer.class);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Signatures are staged as image answers like photos. They are the only attachment whose
     * content is also printed, as a bitmap under the field label.
     */
    private boolean saveSignatureAnswer(final ChecklistFormField field, int countSignature, boolean isPrint, ArrayList<ByteListProvider> elementsPrint) {
        for (final ChecklistFieldRef fRef : fieldRefs) {
            if (fRef.getType().equals("attachment")
                    && fRef.getSubtype().equals("signature")
                    && fRef.getIndex().equals(String.valueOf(countSignature))) {
                if (field.getRequired().equals("false")
                        || (field.getRequired().equals("true")
                        && signaturePaths[countSignature] != null)) {
                    ChecklistAnswer ca = new ChecklistAnswer();
                    ca.setTipoImagem(true);
                    ca.setChecklistId(checklistFormId);
                    ca.setChecklistRulesId(checklistRulesId);
                    ca.setFieldId(fRef.getFieldId());
                    ca.setFieldValue(signaturePaths[countSignature]);
                    ca.setTrigger(trigger);
                    ca.setEntityId(entityId);
                    if (!isPrint) {
                        ca.save();
                    }
                    if (isPrint && ca.getFieldValue() != null && !ca.getFieldValue().matches("")) {
                        elementsPrint.add(new PrintText.Builder()
                                .text(field.getName() + ":" + "\n")
                                .font(PrintStyle.defaults.getFontFace())
                                .fontSize(PrintStyle.defaults.getFontSize())
                                .bold(PrintStyle.defaults.getLabelWeight())
                                .spacing(PrintStyle.defaults.getAlignment())
                                .alignment(PrintStyle.defaults.getMargin())
                                .build());
                        // Two-pass decode. The first pass reads only the image bounds;
                        // AppUtils.calculateInSampleSize turns those bounds and a 150 by 150
                        // target into a sample size. The second pass decodes the reduced bitmap in
                        // ALPHA_8, which keeps one alpha byte per pixel.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(ca.getFieldValue(), options);
                        options.inSampleSize = AppUtils.calculateInSampleSize(options, 150, 150);
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        options.inJustDecodeBounds = false;
                        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                        Bitmap bitmap = BitmapFactory.decodeFile(ca.getFieldValue(), options);
                        elementsPrint.add(new PrintImage.Builder(bitmap)
                                .font(PrintStyle.defaults.getFont())
                                .alignment(1).build());
                    }
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.checklist_alert), Toast.LENGTH_LONG).show();
                    SugarRecord.deleteAll(ChecklistAnswer.class);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The value is the scanned text held in the hidden view. A required QR field stays empty, and
     * fails, until result code 30 has filled it. Nothing is printed for it.
     */
    private boolean saveQrcodeAnswer(ChecklistFormField field, int counterQr, boolean isPrint) {
        for (final ChecklistFieldRef fRef : fieldRefs) {
            if (fRef.getType().equals("attachment")
                    && fRef.getSubtype().equals("qrcode")
                    && fRef.getIndex().equals(String.valueOf(counterQr))) {
                if (field.getRequired().equals("false")
                        || (field.getRequired().equals("true")
                        && !qrcodeViews[counterQr].getText().toString().matches(""))) {
                    ChecklistAnswer ca = new ChecklistAnswer();
                    ca.setChecklistId(checklistFormId);
                    ca.setChecklistRulesId(checklistRulesId);
                    ca.setFieldId(fRef.getFieldId());
                    ca.setFieldValue(qrcodeViews[counterQr].getText().toString());
                    ca.setTrigger(trigger);
                    ca.setEntityId(entityId);
                    if (!isPrint) ca.save();
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.checklist_alert), Toast.LENGTH_LONG).show();
                    SugarRecord.deleteAll(ChecklistAnswer.class);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same rule as the QR save, reading the barcode view that result code 40 fills.
     */
    private boolean saveBarcodeAnswer(ChecklistFormField field, int counterBarcode, boolean isPrint) {
        for (final ChecklistFieldRef fRef : fieldRefs) {
            if (fRef.getType().equals("attachment")
                    && fRef.getSubtype().equals("barcode")
                    && fRef.getIndex().equals(String.valueOf(counterBarcode))) {
                if (field.getRequired().equals("false")
                        || (field.getRequired().equals("true")
                        && !barcodeViews[counterBarcode].getText().toString().matches(""))) {
                    ChecklistAnswer ca = new ChecklistAnswer();
                    ca.setChecklistId(checklistFormId);
                    ca.setChecklistRulesId(checklistRulesId);
                    ca.setFieldId(fRef.getFieldId());
                    ca.setFieldValue(barcodeViews[counterBarcode].getText().toString());
                    ca.setTrigger(trigger);
                    ca.setEntityId(entityId);
                    if (!isPrint) ca.save();
                } else {
                    Toast.makeText(getBaseContext(), getString(R.string.checklist_alert), Toast.LENGTH_LONG).show();
                    SugarRecord.deleteAll(ChecklistAnswer.class);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Turns the staged answers into upload rows that share one random idTemp. It writes a header
     * row with the form, rule, trigger, entity, UTC fill time and GPS data when available, then
     * one row per non-empty answer. Every row starts with the flag notup and carries the session
     * API key.
     */
    private void syncAnswers() {
        List<ChecklistAnswer> answerList = ChecklistAnswer.listAll(ChecklistAnswer.class);
        String dateTime = AppUtils.nowUtc();

        JSONObject headerJson = new JSONObject();
        String idTemp = UUID.randomUUID().toString();
        try {
            // With no staged answers, nothing is queued at all, not even a header row.
            if (answerList.size() <= 0) {
                return;
            }
            // The header ids come from the first staged answer. Within one send they all carry the
            // same values, because this screen stamps them from the same fields.
            headerJson.put("checklist_form_id", answerList.get(0).getChecklistId());
            headerJson.put("checklist_rule_id", answerList.get(0).getChecklistRulesId());
            headerJson.put("trigger", answerList.get(0).getTrigger());
            headerJson.put("entity_id", answerList.get(0).getEntityId());
            headerJson.put("filled_at", dateTime);
            // Coordinates are added only when the GPS service exists. Any exception while reading
            // the location is ignored, and the header is saved without coordinates.
            try {
                GPSService gps = Principal.gpsService;
                if(gps != null) {
                    Location location = gps.getCurrentLocation();
                    headerJson.put("latitude", String.valueOf(location.getLatitude()));
                    headerJson.put("longitude", String.valueOf(location.getLongitude()));
                    headerJson.put("gps_date_time", String.valueOf(location.getTime()));
                }
            } catch (Exception ignored) {

            }
            SyncChecklist syncChecklist = new SyncChecklist();
            syncChecklist.setIdTemp(idTemp);
            syncChecklist.setIsHeader("true");
            syncChecklist.setResposta(headerJson.toString());
            syncChecklist.setFlagUpload("notup");
            syncChecklist.setUserApiKey(user.getApiKey());
            syncChecklist.save();

        } catch (Exception e) {
            // If the header cannot be built, the error is reported through sdkClient and no answer
            // rows are queued, so no upload rows exist for this idTemp.
            MyApplicationClass.sdkClient.error(e, "FillChecklist-erro ao montar JSON");
            return;
        }
        for (ChecklistAnswer ca : answerList) {
            // Null or empty values are not queued. An optional field left blank therefore sends
            // nothing, not even its id.
            if (ca.getFieldValue() != null && !ca.getFieldValue().matches("")) {
                JSONObject jsonObject = new JSONObject();
                JSONArray fields = new JSONArray();
                try {
                    JSONObject field = new JSONObject();
                    field.put("id", ca.getFieldId());

                    // Image answers send the file bytes as Base64, the path as filename, and the
                    // source tag. If reading or encoding fails, the error is logged and the row is
                    // still saved, carrying only the field id.
                    if (!ca.isTipoImagem()) {
                        field.put("value", ca.getFieldValue());
                    } else {
                        try {
                            field.put("value", Base64.encodeToString(AppUtils.fileToBytes(ca.getFieldValue()), Base64.DEFAULT));
                            field.put("filename", ca.getFieldValue());
                            field.put("file_source", ca.getFileSource());
                        } catch (Exception e) {
                            MyApplicationClass.sdkClient.error(e, "FillChecklist-erro ao encodar a imagem");
                        }
                    }
                    // Each answer row carries a fields array with exactly one entry.
                    fields.put(field);
                    jsonObject.put("fields", fields);
                    SyncChecklist syncChecklist = new SyncChecklist();
                    syncChecklist.setIdTemp(idTemp);
                    syncChecklist.setIsHeader("false");
                    syncChecklist.setResposta(jsonObject.toString());
                    syncChecklist.setFlagUpload("notup");
                    syncChecklist.setUserApiKey(user.getApiKey());
                    syncChecklist.save();
                } catch (Exception e) {
                    // A JSON failure on one answer stops the loop. Earlier rows stay queued, and
                    // the remaining answers are never queued.
                    MyApplicationClass.sdkClient.error(e, "FillChecklist-erro ao montar JSON");
                    return;
                }
            }
        }
    }

    /**
     * Prints the company name, then the secondary title when there is one or else the given title,
     * then a dashed rule. The company is the first Empresa whose cloud id equals the session's
     * account id.
     */
    private void addHeader(ArrayList<ByteListProvider> printBytes, String title) {
        List<Empresa> empresas = Empresa.find(
                Empresa.class,
                "id_cloud = ?", user.getAccountId());

        // At least one matching Empresa row must exist, since get(0) throws on an empty list.
        Empresa emp = empresas.get(0);

        printBytes.add(new PrintText.Builder()
                .text(emp.getName() + "\n")
                .font(PrintStyle.defaults.getFont())
                .fontSize(PrintStyle.defaults.getTitleFontSize())
                .bold(PrintStyle.defaults.getTitleWeight())
                .spacing(PrintStyle.defaults.getTitleSpacing())
                .alignment(PrintStyle.defaults.getMargin())
                .build());

        if (secondaryTitle != null) {
            printBytes.add(new PrintText.Builder()
                    .text(secondaryTitle + "\n")
                    .font(PrintStyle.defaults.getFont())
                    .fontSize(PrintStyle.defaults.getFontSize())
                    .bold(PrintStyle.defaults.getWeight())
                    .spacing(PrintStyle.defaults.getAlignment())
                    .alignment(PrintStyle.defaults.getMargin())
                    .newLines(1)
                    .build());
        } else {
            printBytes.add(new PrintText.Builder()
                    .text(title + "\n")
                    .font(PrintStyle.defaults.getFont())
                    .fontSize(PrintStyle.defaults.getFontSize())
                    .bold(PrintStyle.defaults.getWeight())
                    .spacing(PrintStyle.defaults.getAlignment())
                    .alignment(PrintStyle.defaults.getMargin())
                    .newLines(1)
                    .build());
        }

        printBytes.add(new PrintText.Builder()
                .text("------------------------\n")
                .font(PrintStyle.defaults.getFontFace())
                .fontSize(PrintStyle.defaults.getHeight())
                .bold(PrintStyle.defaults.getWeight())
                .spacing(PrintStyle.defaults.getAlignment())
                .alignment(PrintStyle.defaults.getMargin())
                .newLines(1)
                .build());
    }

    /**
     * Closes the receipt with a dashed rule, the current date and time from
     * AppUtils.currentDateTime, and the name from MyApplicationClass.usuario. It ends with a rule
     * followed by two new lines and a final raw newline byte.
     */
    private void addFooter(ArrayList<ByteListProvider> printBytes) {
        printBytes.add(new PrintText.Builder()
                .text("------------------------\n")
                .font(PrintStyle.defaults.getFontFace())
                .fontSize(PrintStyle.defaults.getHeight())
                .bold(PrintStyle.defaults.getWeight())
                .spacing(PrintStyle.defaults.getAlignment())
                .alignment(PrintStyle.defaults.getMargin())
                .build());

        String dateTime = AppUtils.currentDateTime();

        printBytes.add(new PrintText.Builder()
                .text(dateTime + "\n")
                .font(PrintStyle.defaults.getFont())
                .fontSize(PrintStyle.defaults.getFontSize())
                .bold(PrintStyle.defaults.getWeight())
                .spacing(PrintStyle.defaults.getAlignment())
                .alignment(PrintStyle.defaults.getMargin())
                .build());

        printBytes.add(new PrintText.Builder()
                .text(MyApplicationClass.usuario.getName() + "\n")
                .font(PrintStyle.defaults.getFont())
                .fontSize(PrintStyle.defaults.getFontSize())
                .bold(PrintStyle.defaults.getWeight())
                .spacing(PrintStyle.defaults.getAlignment())
                .alignment(PrintStyle.defaults.getMargin())
                .build());

        printBytes.add(new PrintText.Builder()
                .text("------------------------")
                .font(PrintStyle.defaults.getFontFace())
                .fontSize(PrintStyle.defaults.getHeight())
                .bold(PrintStyle.defaults.getWeight())
                .spacing(PrintStyle.defaults.getAlignment())
                .alignment(PrintStyle.defaults.getMargin())
                .newLines(2)
                .build());

        printBytes.add(new PrintRaw.Builder(new byte[]{'\n'}).build());
    }

    /**
     * Attaches a listener that shows each printer event as a toast. It does so only when a
     * connection already exists and no listener has been made yet; onActivityResult does not call
     * it, so a connection stored there gets no listener from this screen.
     */
    private void setupPrinter() {
        if(MyApplicationClass.printerConnection != null && printerListener == null) {
            printerListener = new PrinterListener() {
                @Override
                public void onMessage(String message) {
                    Toast.makeText(getApplicationContext(), "onMessage :" + message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess() {
                    Toast.makeText(getApplicationContext(), "Impressão enviada com sucesso", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onConnecting() {
                    Toast.makeText(getApplicationContext(), "Conectando com a impressora...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onConnectionError(String onConnectionError) {
                    Toast.makeText(getApplicationContext(), "Erro de conexão com a impressora. Realize a configuração novamente.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(getApplicationContext(), "onError :" + error, Toast.LENGTH_SHORT).show();
                }
            };
            MyApplicationClass.printerConnection.setListener(printerListener);
        }
    }

    /**
     * Builds dd/MM/yyyy with the month shifted from zero-based: day 5 and monthOfYear 2 give
     * "05/03/" followed by the year. The text is stored in the slot and shown on the button.
     */
    private void onDateSet(int index, Button btnDatePicker, LinearLayout linearLayoutDate, DatePicker datePicker, int yearPicker, int monthOfYear, int dayOfMonthPicker) {

        String dat = String.format("%02d", dayOfMonthPicker);
        String mon = String.format("%02d", monthOfYear + 1);

        dates[index] = dat + "/" + mon + "/" + yearPicker;
        btnDatePicker.setText(dates[index]);
        // Removing the button and adding it back to the card keeps it as the last child, below the
        // field label.
        ViewGroup viewGroup = (ViewGroup) btnDatePicker.getParent();
        viewGroup.removeView(btnDatePicker);
        linearLayoutDate.addView(btnDatePicker);
    }

    /**
     * The dialog opens on today's date. The result goes to onDateSet with the slot captured when
     * the row was built; cancelling leaves the slot unchanged.
     */
    private void showDatePicker(int index, Button btnDatePicker, LinearLayout linearLayoutDate, View view) {
        // Get Current Date
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(
                context,
                (datePicker, year, month, dayOfMonth) -> onDateSet(index, btnDatePicker, linearLayoutDate, datePicker, year, month, dayOfMonth),
                mYear,
                mMonth,
                mDay
        );
        datePickerDialog.show();
    }

    /**
     * Builds HH:mm:00 in 24-hour form: hour 9 and minute 7 give "09:07:00". The seconds are always
     * zero.
     */
    private void onTimeSet(int index, Button btnTimePicker, LinearLayout linearLayoutTime, TimePicker timePicker, int hourOfDay, int minutePicker) {

        String hou = String.format("%02d", hourOfDay);
        String min = String.format("%02d", minutePicker);

        times[index] = hou + ":" + min + ":00";
        btnTimePicker.setText(times[index]);
        ViewGroup viewGroup = (ViewGroup) btnTimePicker.getParent();
        viewGroup.removeView(btnTimePicker);
        linearLayoutTime.addView(btnTimePicker);
    }

    /**
     * The dialog opens on the current hour and minute in 24-hour mode, matching the format
     * onTimeSet writes.
     */
    private void showTimePicker(int index, Button btnTimePicker, LinearLayout linearLayoutTime, View view) {
        // Get Current Time
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        TimePickerDialog timePickerDialog = new TimePickerDialog(
                context,
                (timePicker, hourOfDay, minutePicker) -> onTimeSet(index, btnTimePicker, linearLayoutTime, timePicker, hourOfDay, minutePicker),
                mHour,
                mMinute,
                true
        );
        timePickerDialog.show();
    }

    /**
     * Runs on the yes button of the skip-photo prompt. The flag it sets stays on until the camera
     * or gallery is opened again.
     */
    private void skipPhoto(DialogInterface dialog, int which) {
        photoSkipped = true;
        dialog.dismiss();
    }

    /**
     * Negative button handler of the photo source dialog; the AlertDialog closes itself when the
     * button is pressed, so no work is needed.
     */
    private static void doNothing(DialogInterface dialog, int which) {

    }

    /**
     * Deletes the pending record and closes the screen, without saving answers or starting the
     * dispatcher. It shares the 3000 ms guard: a tap 1500 ms after an accepted send is ignored,
     * since 1500 is below 3000.
     */
    private void discardFilled(ChecklistToBeFilled tobeFilled, View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 3000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        tobeFilled.delete();
        finish();
    }

    /**
     * The guard time is recorded before validation. After a failed required check, the user must
     * wait 3 seconds before sending again.
     */
    private void submitChecklist(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 3000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        saveChecklist(false, null, tobeFilledId);
    }

    /**
     * Guarded like the other actions. With a paired printer it prints right away; otherwise it
     * opens the scanning screen with request code 115 and prints nothing on this tap.
     */
    private void printChecklist(TextView triggerLabel, View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 3000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        PrinterManager instance = PrinterManager.instance;
        if (instance.hasPairedPrinter()) {
            // The header prints the trigger label when there is no secondary title.
            saveChecklist(true, triggerLabel.getText().toString(), tobeFilledId);
        } else {
            // After pairing, onActivityResult stores the connection, and the next print tap, once
            // the guard has passed, finds the paired printer and prints.
            Intent intent = new Intent(getApplicationContext(), ScanningActivity.class);
            this.startActivityForResult(intent, 115);
        }
    }
}
