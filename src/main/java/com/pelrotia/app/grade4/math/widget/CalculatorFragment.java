/*
 * Runs an on-screen calculator inside a fragment, choosing the scientific or basic layout from a
 * saved preference each time its view is created. Every button sends its click to onClick, which
 * maps each known id to an action on the Calculator and then refreshes the screen, the history
 * line and the clear button. Any other clicked view, such as a digit, has its label appended. The
 * clear button doubles as a state flag: C means an entry is in progress, and AC means the next
 * press resets everything.
 */
package com.pelrotia.app.grade4.math.widget;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelrotia.app.grade4.math.R;
import com.pelrotia.app.grade4.math.screens.ExerciseFragment;
import com.pelrotia.app.grade4.math.util.BroadcastHelper;
import com.pelrotia.app.grade4.math.util.Calculator;
import com.pelrotia.app.grade4.math.util.FeatureFlags;
import com.pelrotia.app.grade4.math.util.Preferences;

import java.util.Locale;

public class CalculatorFragment extends Fragment implements View.OnClickListener{
	private static final String TAG = CalculatorFragment.class.getName();
	
	View rootView;
	AutoResizeTextView screen;
	TextView historyView;
	TextView degreeLabel;
	Button clearButton;
	Button pointButton;
	
	Calculator calculator;
	
	/**
	 * Set when the app locale is France; it only changes the point button's label, and the
	 * calculator still receives a dot.
	 */
	boolean commaDecimal;
	/**
	 * Read from preferences in onCreateView; it decides which layout is inflated and which extra
	 * buttons are wired.
	 */
	boolean scientific = false;
	/**
	 * Both stay null in the basic layout, which tells setAngleMode to skip the angle display.
	 */
	ToggleButton degButton = null;
	ToggleButton radButton = null;
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.ButtonC:
			clearOrReset();
		break;
		case R.id.ButtonPoint:
			calculator.append(".");
			showResult(true);
		break;
		case R.id.ButtonEqual:
			evaluate();
		break;
		case R.id.ButtonSign:
			negate();
		break;
		case R.id.ButtonAdd:
			appendOperator("+");
		break;
		case R.id.ButtonMinus:
			appendOperator("-");
		break;
		case R.id.ButtonMultiply:
			appendOperator("*");
		break;
		case R.id.ButtonDiv:
			appendOperator("/");
		break;
		case R.id.ButtonSqr:
			evaluateFunction("sqrt");
		break;
		case R.id.ButtonPercent:
			evaluateFunction("percent");
		break;
		case R.id.ButtonM:
			calculator.addToMemory();
		break;
		case R.id.ButtonMM:
			calculator.subtractFromMemory();
		break;
		case R.id.ButtonMR:
			recallMemory();
		break;
		case R.id.ButtonMC:
			// Storing null clears memory, which recallMemory then treats as nothing to show.
			calculator.setMemory((Double)null);
		break;
		case R.id.ButtonBack:
			backspace();
		break;
		case R.id.close:
			// Closing is left to whatever receives the broadcast event.
			BroadcastHelper.sendEvent(getActivity(), BroadcastHelper.AppEvent.CALCULATOR_ASKED);
		break;
		case R.id.hide:
			// Each press switches the whole view between fully opaque and half transparent.
			getView().setAlpha(getView().getAlpha() == 1 ? 0.5f : 1f);
		break;
		//Scientific calculator functions
		case R.id.toggleButtonDeg:
			setAngleMode(true);
		break;
		case R.id.toggleButtonRad:
			setAngleMode(false);
		break;
		case R.id.toggleButtonInv:
			onInverseToggled(view);
		break;
		case R.id.ButtonLn:
			evaluateFunction("ln");
		break;
		case R.id.ButtonLog:
			evaluateFunction("log");
		break;
		case R.id.ButtonSin:
			evaluateFunction("sin");
		break;
		case R.id.ButtonCos:
			evaluateFunction("cos");
		break;
		case R.id.ButtonTan:
			evaluateFunction("tan");
		break;
		case R.id.ButtonFact:
			evaluateFunction("!");
		break;
		case R.id.ButtonPow:
			appendOperator("^");
		break;
		case R.id.ButtonInverse:
			evaluateFunction("inverse");
		break;
		case R.id.ButtonPi:
			insertPi();
		break;
		case R.id.ButtonExp:
			evaluateFunction("exp");
		break;
		//Scientific calculator functions, end
		case R.id.buttonCopy:
			copyResult();
		break;
		default:
			// Digits and any other registered view without its own case land here; the view must
			// be a Button, since its label is what gets appended.
			onOtherButton(view);
		break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commaDecimal = FeatureFlags.getLocale() == Locale.FRANCE;
		calculator = new Calculator(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		Preferences preferences = Preferences.getInstance(getActivity());
		
		scientific = preferences.getBoolean(Preferences.PrefKey.SCIENTIFIC_CALCULATOR, false);
		
		if(scientific)
			rootView = inflater.inflate(R.layout.scientific_calculator, container, false);
		else
			rootView = inflater.inflate(R.layout.activity_calculator, container, false);
		
		// setAngleMode must follow findViews and registerListeners, since it reads the degree
		// label found in one and the toggles wired in the other; in the basic layout the toggles
		// are null and only the calculator's mode is set.
		bindViews();
		findViews();
		registerListeners();
		
		setAngleMode(true);
		
		return rootView;
	}
	
	/**
	 * Each time the view is built, the screen restarts at 0 and the history is emptied.
	 */
	private void findViews(){
		screen = (AutoResizeTextView) rootView.findViewById(R.id.textViewScreen);
		screen.setText("0");
		
		if(scientific){
			degreeLabel = (TextView) rootView.findViewById(R.id.textViewDeg);
			degreeLabel.setText("Deg");
		}
		
		historyView = (TextView) rootView.findViewById(R.id.textViewHistory);
		historyView.setText("");
	}
	
	private void registerListeners(){
		((Button)rootView.findViewById(R.id.Button1)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.Button0)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.Button2)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.Button3)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.Button4)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.Button5)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.Button6)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.Button7)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.Button8)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.Button9)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.ButtonAdd)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.ButtonC)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.ButtonMC)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.ButtonMR)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.ButtonM)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.ButtonDiv)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.ButtonMultiply)).setOnClickListener(this);
		((ImageButton)rootView.findViewById(R.id.ButtonSign)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.ButtonMinus)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.ButtonEqual)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.ButtonPoint)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.ButtonMM)).setOnClickListener(this);
		((Button)rootView.findViewById(R.id.ButtonPercent)).setOnClickListener(this);
		
		// Scientific keys, the back key and the angle and inverse toggles exist only in the
		// scientific layout; the inverse toggle starts unchecked.
		if(scientific){
			((Button)rootView.findViewById(R.id.ButtonPi)).setOnClickListener(this);
			((ImageButton)rootView.findViewById(R.id.ButtonInverse)).setOnClickListener(this);
			((Button)rootView.findViewById(R.id.ButtonCos)).setOnClickListener(this);
			((Button)rootView.findViewById(R.id.ButtonSin)).setOnClickListener(this);
			((Button)rootView.findViewById(R.id.ButtonTan)).setOnClickListener(this);
			((ImageButton)rootView.findViewById(R.id.ButtonSqr)).setOnClickListener(this);
			((Button)rootView.findViewById(R.id.ButtonPow)).setOnClickListener(this);
			((Button)rootView.findViewById(R.id.ButtonExp)).setOnClickListener(this);
			((Button)rootView.findViewById(R.id.ButtonLn)).setOnClickListener(this);
			((Button)rootView.findViewById(R.id.ButtonLog)).setOnClickListener(this);
			((Button)rootView.findViewById(R.id.ButtonFact)).setOnClickListener(this);
			
			((ImageButton)rootView.findViewById(R.id.ButtonBack)).setOnClickListener(this);
			
			degButton = (ToggleButton) rootView.findViewById(R.id.toggleButtonDeg);
			radButton = (ToggleButton) rootView.findViewById(R.id.toggleButtonRad);
			
			degButton.setOnClickListener(this);
			radButton.setOnClickListener(this);
			
			ToggleButton invButton = (ToggleButton) rootView.findViewById(R.id.toggleButtonInv);
			invButton.setOnClickListener(this);
			invButton.setChecked(false);
		}
		
		((Button)rootView.findViewById(R.id.buttonCopy)).setOnClickListener(this);
		
		// Close and hide may be absent from a layout, so each is wired only when found.
		View closeButton = rootView.findViewById(R.id.close);
		if(closeButton != null) closeButton.setOnClickListener(this);
		
		View hideButton = rootView.findViewById(R.id.hide);
		if(hideButton != null) hideButton.setOnClickListener(this);
	}
	
	private void bindViews(){
		clearButton = (Button)rootView.findViewById(R.id.ButtonC);
		pointButton = (Button)rootView.findViewById(R.id.ButtonPoint);
		
		if(commaDecimal)
			pointButton.setText(",");
		else
			pointButton.setText(".");
	}
	
	private void onOtherButton(View view){
		calculator.append(((Button)view).getText().toString());
		showResult(true);
	}
	
	/**
	 * true shows the raw input and marks an entry in progress with C; false shows the calculated
	 * value and leaves the clear button as it is.
	 */
	private void showResult(boolean clear){
		if(clear){
			screen.setText(calculator.getInputText());
			clearButton.setText("C");
		}else{
			screen.setText(calculator.getValueText());
		}
	}
	
	/**
	 * Hands the screen text to the fragment in the main layout, which must be an ExerciseFragment
	 * or the cast fails.
	 */
	private void copyResult(){
		CharSequence result = screen.getText();
		ExerciseFragment fragment = (ExerciseFragment) getFragmentManager().findFragmentById(R.id.mainLayout);
		fragment.onCalculatorResult(result.toString());
	}
	
	private void recallMemory(){
		Double memory = calculator.getMemory();
		if(memory != null)
			screen.setText(calculator.format(memory));
	}
	
	/**
	 * Two-step clear: with C showing, only the current entry is cleared and the button turns to
	 * AC; with AC showing, everything including the history is reset.
	 */
	private void clearOrReset(){
		if(clearButton.getText().equals("C")){
			clearButton.setText("AC");
			calculator.clearEntry();
			screen.setText("0");
		}else
			resetDisplay(true);
	}
	
	private void backspace(){
		if(calculator.deleteLast()){
			showResult(true);
		}
	}
	
	private void negate(){
		calculator.negate();
		showResult(false);
	}
	
	/**
	 * false keeps the screen text, which evaluate relies on to leave the result visible while
	 * history and pending state are cleared.
	 */
	private void resetDisplay(boolean calculatorLine){
		calculator.clear(calculatorLine);
		historyView.setText("");
		clearButton.setText("AC");
		if(calculatorLine)
			screen.setText("0");
	}
	
	/**
	 * The result is shown before resetDisplay(false), so it stays on screen while the history is
	 * cleared; any calculator error replaces the screen with the error text.
	 */
	private void evaluate(){
		try {
			calculator.calculate();
			showResult(false);
			resetDisplay(false);
		} catch (Calculator.CalculatorException e) {
			showError();
		}
	}
	
	private void showError(){
		resetDisplay(true);
		screen.setText(R.string.error);
	}
	
	/**
	 * When applyOperator returns a value, the history shows it followed by the operator, so 12
	 * with + reads 12+, and the screen restarts at 0; a null result leaves both unchanged.
	 */
	private void appendOperator(String operator){
		try{
			Double n = calculator.applyOperator(operator);
		
			if(n != null){
				historyView.setText(calculator.format(n) + operator);
				screen.setText("0");
			}
		}catch (Calculator.CalculatorException calculatorException){
			showError();
		}
	}
	
	/**
	 * Only a non-null result is displayed; errors go through showError, as with operators.
	 */
	private void evaluateFunction(String function){
		try{
			Double n = calculator.applyFunction(function);
			
			if(n != null)
				screen.setText(calculator.format(n));
		}catch(Calculator.CalculatorException calculatorException){
			showError();
		}
	}
	
	/**
	 * enterPi records pi in the calculator, while the screen shows Math.PI through the
	 * calculator's formatter.
	 */
	private void insertPi(){
		calculator.enterPi();
		screen.setText(calculator.format(Math.PI));
	}

	/**
	 * The calculator's mode is set in both layouts. In the scientific layout, the active mode's
	 * toggle is disabled so only the other can be pressed; for example, degrees disables Deg and
	 * enables Rad, and the label shows the mode.
	 */
	private void setAngleMode(boolean degrees){
		calculator.setDegrees(degrees);
		
		if(degButton == null || radButton == null)
			return;
		
		degButton.setEnabled(!degrees);
		radButton.setEnabled(degrees);
		
		if(degrees)
			degreeLabel.setText("Deg");
		else
			degreeLabel.setText("Rad");
	}
	
	/**
	 * The calculator's inverse flag follows the toggle's checked state, and the sine, cosine and
	 * tangent buttons are relabelled to match.
	 */
	private void onInverseToggled(View button){
		ToggleButton inverseButton = (ToggleButton) button;
		
		calculator.setInverse(inverseButton.isChecked());
		
		if(inverseButton.isChecked()){
			((Button)rootView.findViewById(R.id.ButtonCos)).setText("Acos");
			((Button)rootView.findViewById(R.id.ButtonSin)).setText("Asin");
			((Button)rootView.findViewById(R.id.ButtonTan)).setText("Atan");
		}else{
			((Button)rootView.findViewById(R.id.ButtonCos)).setText("Cos");
			((Button)rootView.findViewById(R.id.ButtonSin)).setText("Sin");
			((Button)rootView.findViewById(R.id.ButtonTan)).setText("Tan");
		}
			
	}
}
