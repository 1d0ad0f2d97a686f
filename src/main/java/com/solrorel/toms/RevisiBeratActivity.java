/*
 * Form for revising a shipment's chargeable weight. It reads the original charge and weight from
 * the "barcode" extra and recomputes the revised charge as the user types. Length, width and
 * height feed calVolume, which writes the volume field; that field's watcher then calls calculate,
 * so any edit reaches the revised charge. Saving asks for confirmation and returns RESULT_OK with
 * track, barcode and, when the weight changed, a data JSON.
 */
package com.solrorel.toms;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.solrorel.nikita.utility.Messagebox;
import com.solrorel.nikita.utility.Utility;
import com.solrorel.toms.app.AppActivity;
import com.solrorel.toms.utility.Barcode;
import com.smart.data.Nson;

public class RevisiBeratActivity extends AppActivity {
	/**
	 * Original charge and raw weight taken from the barcode in onCreate; berat stays in the
	 * barcode's units, and only the on-screen value is divided by 10.
	 */
	long ongkir  =0;  
	double berat = 0;
	/**
	 * Becomes true after the first recalculation, from then on routing Back through
	 * doubleBackPressed instead of closing at once.
	 */
	boolean donback = false;
	String currTrack = "";
	
	public String getStringExtra(String key) { 
		if (getIntent() != null) {
			if (getIntent().getStringExtra(key) !=  null)
				return getIntent().getStringExtra(key); 
		}  
		return ""; 
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.activity_pup_revisiberat);
		if (getIntent() != null) {
			currTrack = getStringExtra("track");
			// String.valueOf turns a missing extra into the text "null" instead of passing null to
			// decodeBarcode.
			String barcode = String.valueOf(getIntent().getStringExtra("barcode"));
			Nson jobj = Barcode.decodeBarcode(barcode);		 
			// These two values are read once here and reused by calculate on every edit.
			ongkir = jobj.getData("ONGKIR_BBM_BERAT").asLong();
			berat = jobj.getData("BERAT_CHARGES").asDouble();
			((EditText)findViewById(R.id.txtBerat)).setText(Utility.formatCurrency(String.valueOf(berat / 10)));
			((EditText)findViewById(R.id.txtOngkir)).setText(Utility.formatCurrency(ongkir));
			((EditText)findViewById(R.id.txtBeratRevisi)).addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					calculate();
				}
			});
			((EditText)findViewById(R.id.txtVolume)).addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}
				@Override
				public void afterTextChanged(Editable s) {
					calculate();
				}
			}); 
			((EditText)findViewById(R.id.txtPanjang)).addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
				} 
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				} 
				@Override
				public void afterTextChanged(Editable s) {
					calVolume();
				}   
			});
			((EditText)findViewById(R.id.txtLebar)).addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
				} 
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				} 
				@Override
				public void afterTextChanged(Editable s) {
					calVolume();
				}   
			});
			((EditText)findViewById(R.id.txtTinggi)).addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
				} 
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				} 
				@Override
				public void afterTextChanged(Editable s) {
					calVolume();
				}   
			});
		}
  
		setTitleUp("REVISI BERAT");
		findViewById(R.id.fabSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The original weight is read back from the field, so it is the berat / 10 value
				// shown on screen.
				final double beratAwal = Utility.getDouble(((EditText)findViewById(R.id.txtBerat)).getText().toString());
				double beratRevisi = Utility.getDouble(((EditText)findViewById(R.id.txtBeratRevisi)).getText().toString());
				final double volume = Utility.getDouble(((EditText)findViewById(R.id.txtVolume)).getText().toString());
				
				// The chargeable weight is the larger of revised weight and volume; revised 2 with
				// volume 3 gives 3.
				final double revisiFinal = beratRevisi > volume ? beratRevisi : volume;
				// An empty revised weight closes the form with no result set, which the caller
				// receives as a cancel.
				if (((EditText) findViewById(R.id.txtBeratRevisi)).getText().toString().equalsIgnoreCase("")) finish(); else {
					final long ongkirRevisi = Utility.getLong(String.valueOf(find(R.id.txtOngkirRevisi, EditText.class).getTag()));
		   
						 				
					Messagebox.showDialog(getActivity(), "REVISI BERAT", "TRANSAKSI REVISI BERAT ?", "YA", "TIDAK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Nson data = Nson.newObject();
							// Multiplied by 10 to return to the barcode's weight units; a
							// chargeable weight of 3 is stored as 30.
							data.setData("revisiberat", revisiFinal * 10);
							data.setData("revisiongkir", ongkirRevisi);
							data.setData("track", getStringExtra("track"));
							data.setData("revisi", beratRevisi);
							data.setData("volume", volume);
							data.setData("berat", beratAwal); 
							String track = getStringExtra("track"); 
							String barcode = getStringExtra("barcode");
							Intent intent = new Intent();
							intent.putExtra("track", track);
							intent.putExtra("barcode", barcode);
							// The data extra is added only when the chargeable weight differs from
							// the original, so an unchanged weight saves a row without revision
							// details.
							if (revisiFinal != beratAwal)
								intent.putExtra("data", data.toJson());	
							
	    					getActivity().setResult(RESULT_OK, intent);
	    					finish();
	    				}	
					}, null);
					 
				}
			}
		});
			
	}

	public void calculate() { 
		
		double beratAwal = Utility.getDouble(((EditText)findViewById(R.id.txtBerat)).getText().toString());
		double beratRevisi = Utility.getDouble(((EditText)findViewById(R.id.txtBeratRevisi)).getText().toString());
		double volume = Utility.getDouble(((EditText)findViewById(R.id.txtVolume)).getText().toString());
		
		// Uses the same larger-of rule as the save handler, so the shown charge matches what is
		// saved.
		double use  = beratRevisi > volume ? beratRevisi : volume;
	   
		if (getIntent() != null) {
			// The charge scales with weight: ongkir 20000, original 2.5 and chargeable 3 give
			// 24000. The tag keeps the unrounded value, which the save handler reads, while the
			// text shows the rounded amount.
			if (berat >= 1) {
				double ongkirrev = (ongkir * use) / beratAwal;
				((EditText)findViewById(R.id.txtOngkirRevisi)).setTag(String.valueOf(ongkirrev));
				((EditText)findViewById(R.id.txtOngkirRevisi)).setText(Utility.formatCurrency(String.valueOf(Math.round(ongkirrev))));
				
			} 
		}
		donback = true;
	}

	public void calVolume() {
		long p = Utility.getLong(((EditText)findViewById(R.id.txtPanjang)).getText().toString());
		long l = Utility.getLong(((EditText)findViewById(R.id.txtLebar)).getText().toString());
		long t = Utility.getLong(((EditText)findViewById(R.id.txtTinggi)).getText().toString());
		
		((EditText)findViewById(R.id.txtVolume)).setText((p * l * t) / 6000L +""); 
		donback = true;
	}

	private String getValue(String key) { 
		if (getIntent() != null) {
			if (getIntent().getStringExtra(key) !=  null)
				return getIntent().getStringExtra(key); 
		}  
		return ""; 
	}  

	@Override
	public void onBackPressed() { 
		// Before any edit, Back closes the form directly with no result.
		if (donback) {
			doubleBackPressed();
		} else 
			finish(); 
	}
}
