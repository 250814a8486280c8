/*
 * Lets the user pick a threshold with two number pickers and returns it as a single Condition for
 * the device, index and direction given in the intent. The index chooses the picker ranges and how
 * the picked numbers combine into one integer value in onDonePressed. Picked values are tracked
 * only through change listeners, so a picker that is never moved contributes 0.
 */
package com.veltanix.smarthome.ics2000.features.rules.setup.conditions;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.commons.models.conditions.Condition;
import com.veltanix.smarthome.commons.models.conditions.RelationalOperator;
import com.veltanix.smarthome.commons.models.devices.zigbee.ZigbeeSensor;
import com.veltanix.smarthome.commons.utils.Extras;
import com.veltanix.smarthome.views.CustomActionBar;

import java.io.Serializable;
import java.util.Collections;

public class SensorIndexActivity extends TraceableActivity implements CustomActionBar.ActionBarListener {

    private int index;
    private boolean isGreater;
    private int high_value;
    private int low_value;
    private ZigbeeSensor device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function_select_value);

        // Adjust action bar.
        CustomActionBar actionBar = (CustomActionBar) findViewById(R.id.action_bar);
        actionBar.setTitle(getTitle());
        actionBar.hideActionButton();
        actionBar.showDoneButton();
        actionBar.setViewListener(this);

        //Init
        final NumberPicker highPicker = (NumberPicker) findViewById(R.id.high_value);

        highPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                high_value = i1;
            }
        });
        final NumberPicker lowPicker = (NumberPicker) findViewById(R.id.low_value);

        lowPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                low_value = i1;
            }
        });
        TextView operator = (TextView) findViewById(R.id.operator);
        final TextView decimal = (TextView) findViewById(R.id.decimal_point);
        TextView valueType = (TextView) findViewById(R.id.value_type);

        index = getIntent().getIntExtra(Extras.EXTRA_INDEX, 3);
        isGreater = getIntent().getBooleanExtra(Extras.EXTRA_BOOLEAN,false);
        device = (ZigbeeSensor)getIntent().getSerializableExtra(Extras.EXTRA_DEVICE);
        if(isGreater){
            operator.setText(" > ");
        }else{
            operator.setText(" < ");
        }

        // Index 3 uses only the low picker, 0 to 100, hiding the high picker and decimal point;
        // index 4 pairs 0 to 39 with a 0 to 9 digit and a °C label; index 11 pairs 0 to 99 with 0
        // to 9. Other indexes set no ranges here.
        if(index==3){
            highPicker.setMinValue(0);
            highPicker.setMaxValue(1);
            highPicker.setVisibility(View.INVISIBLE);
            decimal.setVisibility(View.INVISIBLE);
            lowPicker.setMinValue(0);
            lowPicker.setMaxValue(100);
        } else if (index==4){
            lowPicker.setMinValue(0);
            lowPicker.setMaxValue(9);
            highPicker.setMinValue(0);
            highPicker.setMaxValue(39);
            valueType.setText(" °C ");
        } else if(index == 11){
            lowPicker.setMinValue(0);
            lowPicker.setMaxValue(9);
            highPicker.setMinValue(0);
            highPicker.setMaxValue(99);
        }


    }
    @Override
    public void onDonePressed() {
        // Example: index 3 with low 40 gives 80; index 4 with high 21 and low 5 gives 2100 + 50 =
        // 2150, so the high picker counts 100 per unit and the low picker 10 per unit.
        int conditionValue = 0;
        if(index==3){
            conditionValue = low_value*2;
        }else  if(high_value<0){
            // A negative high value subtracts the low part, so both parts push the result the same
            // way from zero.
            conditionValue = high_value*100 - low_value*10;
        }else{
            conditionValue = high_value*100 + low_value*10;
        }
        // Without a device in the intent, no condition is built.
        if(device != null){
            // The direction selects GREATER_THAN or LESS_THAN; the condition is returned as a
            // one-element list under EXTRA_CONDITIONS, which SensorConditionActivity forwards
            // unchanged.
            Condition condition = new Condition(device, index,(isGreater ? RelationalOperator.GREATER_THAN : RelationalOperator.LESS_THAN),conditionValue);
            Intent result = new Intent();
            result.putExtra(Extras.EXTRA_CONDITIONS, (Serializable) Collections.singletonList(condition));
            setResult(RESULT_OK, result);
            finish();
        }
        setResult(RESULT_CANCELED);
        finish();

    }
    @Override
    public void onWarningPressed() {
        // Unused.
    }

    @Override
    public void onEditPressed() {
        // Unused.
    }

    @Override
    public void onAddPressed() {
        // Unused.
    }
}
