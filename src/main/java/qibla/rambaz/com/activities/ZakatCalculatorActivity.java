/*
 * Sums the seven input fields when the calculate image is tapped and shows the result. The reset
 * button clears every field and sets the result to "0". init must run before any click, since it
 * assigns the field references; both listeners read those fields at click time.
 */
package qibla.rambaz.com.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.applika.qibla.direction.R;

/**
 * Adds seven amounts and shows one fortieth of the sum, which is 2.5%.
 */
public class ZakatCalculatorActivity extends AppCompatActivity {

    private EditText goldInput,silverInput,cashInput,checkingInput,savingInput,bankInput,stocksInput;
    private TextView resultText;

    /**
     * Kept as a field but zeroed at the start of every calculation, so totals from earlier taps
     * never carry over.
     */
    private double total =0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zakat_calculator);
        init();
        findViewById(R.id.imgCalculatresult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                total =0;
                // Empty fields are skipped. Amounts may have a decimal part or exceed the int
                // range.
                if(!goldInput.getText().toString().equals("")){
                    // Text that parseDouble rejects, such as a lone "." or "-", throws
                    // NumberFormatException out of this handler. Numbers with exponents, such as
                    // "1e3", are accepted.
                    total =total+Double.parseDouble(goldInput.getText().toString());
                }
                if(!silverInput.getText().toString().equals("")){
                    total =total+Double.parseDouble(silverInput.getText().toString());
                }
                if(!cashInput.getText().toString().equals("")){
                    total =total+Double.parseDouble(cashInput.getText().toString());
                }
                if(!checkingInput.getText().toString().equals("")){
                    total =total+Double.parseDouble(checkingInput.getText().toString());
                }
                if(!savingInput.getText().toString().equals("")){
                    total =total+Double.parseDouble(savingInput.getText().toString());
                }
                if(!bankInput.getText().toString().equals("")){
                    total =total+Double.parseDouble(bankInput.getText().toString());
                }
                if(!stocksInput.getText().toString().equals("")){
                    total =total+Double.parseDouble(stocksInput.getText().toString());
                }
                // With a total of 0 or less the result shows "0", as after reset. Example: 1000 / 40
                // shows "25.0".
                if(total>0){
                    // The total is narrowed to float before display, so very large totals lose
                    // digits. Example: 100 / 40 shows "2.5", and 50 / 40 shows "1.25".
                    float result =(float) (total/40);
                    resultText.setText(""+result);
                } else {
                    resultText.setText("0");
                }

            }
        });


    }

    private  void init(){

        // Back only closes the activity and saves nothing.
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Leaves the total field alone, because the next calculation zeroes it before summing.
        findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goldInput.setText("");
                silverInput.setText("");
                cashInput.setText("");
                checkingInput.setText("");
                savingInput.setText("");
                bankInput.setText("");
                stocksInput.setText("");
                resultText.setText("0");
            }
        });

        // Assigning the fields after the listeners are registered still works, because the
        // listeners read them only when clicked.
        goldInput  =(EditText) findViewById(R.id.extGold);
        silverInput  = (EditText)findViewById(R.id.extSilver);
        cashInput  = (EditText)findViewById(R.id.extCash);
        checkingInput  = (EditText)findViewById(R.id.extChecking);
        savingInput  = (EditText)findViewById(R.id.extSaving);
        bankInput = (EditText)findViewById(R.id.extBank);
        stocksInput = (EditText)findViewById(R.id.extStockes);
        resultText = (TextView)findViewById(R.id.txtResult);

    }
}
