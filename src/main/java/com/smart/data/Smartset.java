/*
 * Holds a query result as column names, optional column labels and rows, each row a List of cell
 * values, or else only an error message. Every cell read goes through getValue, which checks the
 * row against the row count and the column against the header size, and yields null on a miss.
 * getText, getTextAsInt and the name lookup all build on getValue. search runs a SmartExpression
 * once per row, resolves its variables to that row's cells, and returns a new Smartset that shares
 * this one's header. Derived sets share header and row objects with their source rather than
 * copying them.
 */
package com.smart.data;

import com.solrorel.smart.utility.UtilitySmart;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The <code>Smartset</code> stores query data in table format: a header and
 * the data rows.
 */
public class Smartset {

    private List hdrname;
    private List hdrlabel;
    private List data;
    private String error;
    private Map result;

	/**
	 * Error-only result: hdrname and data stay null, so getRows and getCols both return 0.
	 */
	public Smartset(String error){
		this.error = error;
	}

    public Smartset(Nson data){
    }

    public Smartset(Smartset... smarts) {
    }

	/**
	 * hdrlabel stays null here, so findColName searches the names and getColLabel returns the
	 * names.
	 */
	public Smartset(List header, List data, Nson info) {
		this.hdrname = header;
		this.data = data;
    }

	public Smartset(File smartsetfile) {

	}


    /**
     * Copies references only, so the new set and its source share the same header and label lists.
     */
    public Smartset(Smartset smartset, List data){
        this.hdrlabel = smartset.hdrlabel;
        this.hdrname = smartset.hdrname;
        this.result = smartset.result;
        this.error = smartset.error;

        this.data = data;

    }

    public Smartset search(String string) {

        List sdata = new ArrayList();
        SmartExpression se = new SmartExpression();

        for (int count = 0; count < getRows(); count++) {
            final int row = count;
            // The evaluation result is turned into text and then Boolean.valueOf, so only a result
            // that reads "true" (in any case) keeps the row. An unknown variable name resolves to
            // "" through getText, and assignments made by the expression are ignored.
            if(Boolean.valueOf(String.valueOf(se.evaluate(string, new SmartExpression.OnVariableListener() {

                @Override
                public void set(String name, Object value) {

                }

                @Override
                public Object get(String name) {
                    return getText(row, name);
                }
            })))){
                // The row object itself is added, not a copy.
                sdata.add(data.get(count));
            }

        }
        return new Smartset(this, sdata);
    }

    public String getError() {
		// Never returns null; a missing error reads as "".
		return this.error != null ? this.error : "";
	}

	/**
	 * Number of data rows
	 */
	public int getRows() {
		return data != null ? data.size() : 0;
	}

	public int getCols() {
		// Counts column names only; labels are not considered.
		return hdrname != null ? hdrname.size() : 0;
	}

	/**
	 * @return static result
	 */
	public Object getResult(int id) {
		return 0;
	}

	public Object getResult(String smartid) {
		return 0;
	}

	public String getColName(int col) {
		String result = "";
		if (hdrname != null && col < hdrname.size() && col >= 0) {
			Object c = hdrname.get(col);
			result = c != null ? String.valueOf(c) : "";
		}
		return result;
	}

	/**
	 * Column label, falling back to the column name
	 */
	public String getColLabel(int col) {
		String result = "";
		if (hdrlabel != null && col < hdrlabel.size() && col >= 0) {
			Object c = hdrlabel.get(col);
			// A null label falls back to the column name, and so does a column beyond the label
			// list.
			result = c != null ? String.valueOf(c) : getColName(col);
		} else
			result = getColName(col);

		return result;
	}

	/**
	 * Get the value of the named column as text, empty when the value is null
	 * 
	 * @param colName
	 * @return {@code String}
	 */
	 public String getText( int row,String colName){
        // An unknown name gives index -1, so the result is "".
        return getText(row, findColName(colName));
    }

	/**
	 * Get the value as text, empty when the value is null
	 * 
	 * @param row
	 * @param columnid
	 * @return {@code String}
	 */
	 public String getText( int row, int columnid){
        // A null cell becomes "", and any other value becomes String.valueOf of that value.
        return String.valueOf(getValue(row, columnid)!=null?getValue(row, columnid):"");
    }

	/**
	 * Get Integer value from number text field
	 * 
	 * @param row
	 * @param columnid
	 */
	public int getTextAsInt( int row, int columnid) {
        // A missing cell is passed on as the text "null".
        return UtilitySmart.getNumberAsInt(String.valueOf(getValue(row, columnid)));
    }

    protected int findColName(String colName) {
        // When labels exist, only labels are searched, even if the name matches hdrname. The match
        // ignores case and the first hit wins; a null name or no match gives -1.
        if (hdrlabel != null && colName != null) {

            for (int i = 0; i < hdrlabel.size(); i++) {
                if (colName.equalsIgnoreCase(String.valueOf(hdrlabel.get(i))))
                    return i;
            }
        } else  if(hdrname != null && colName != null) {

            for (int i = 0; i < hdrname.size(); i++) {
                if(colName.equalsIgnoreCase(String.valueOf(hdrname.get(i)))) return i;
            }
        }
        return -1;
    }

	/**
	 * Get the cell value, null when row or column is out of range
	 * 
	 * @param row
	 * @param col
	 */
	public Object getValue(int row,int col) {
		Object ret = null;
		// The column bound comes from the header, not from the row. A row shorter than the header
		// throws inside the try, and the result stays null.
		if (hdrname != null && col < hdrname.size() && col >= 0 && data != null && row < data.size() && row >= 0) {
            try {
                ret= ((List) data.get(row)).get(col);
            }catch(Exception ex){}
		}

		return ret;
	}


	public boolean isStreamFile() {
		return false;
	}


	/**
	 * Always acts as a single set: both lookups return this, and getSmartsetCount returns 1.
	 */
	public Smartset getSmartset(int point) {
        return this;
	}

	public Smartset getSmartset(String smartdef) {
        return this;
	}

	public int getSmartsetCount() {
		return 1;
	}

	public void toFile(File f) {
		try {

			FileOutputStream fileOutputStream = new FileOutputStream(f);
            for(int row=0;row<getRows();row++){
                fileOutputStream.write(1);
                StringBuilder builder= new StringBuilder();
                for(int col=0;col<10;col++){
                    builder.append(getValue(row,col));

                }

            }
			fileOutputStream.close();
		} catch (Exception ex) {

		}

	}

	public Nson toNson() {
		Nson nsonRes = Nson.newObject();
		nsonRes.setData("nfid","Smartset");
		nsonRes.setData("error", getError());
		nsonRes.setData("header","");
		nsonRes.setData("data", "");
		nsonRes.setData("metadata", Nson.newObject());
		nsonRes.setData("result", Nson.newObject());
		nsonRes.setData("smartset", Nson.newObject());

		nsonRes.setData("version", "1.0");

		return nsonRes;
	}

	public String toString() {
		// Prints the labels and the raw row lists, not the column names.
		return ":Smartset val:smartset dat:" + hdrlabel + " set:" + data;
    }

    private void sort(String comparer) {

        if(comparer.contains(" ")){
        }


        sortQuickSort(0, getRows(), 0, false);
    }


    private void sortQuickSort(int lowerIndex, int higherIndex,int start, boolean a) {

        int i = lowerIndex;
        int j = higherIndex;
        int pivotIndex = lowerIndex + (higherIndex - lowerIndex)/2;

        while (i <= j) {
            // Check until all value on left side pivot should be smaller the pivot value
            // and all value on right side pivot should be greater than pivot value

            while (sortcompare(i, pivotIndex, start, a) < 0) {
                i++;
            }
            while ( sortcompare(j, pivotIndex, start, a)  > 0) {
                j--;
            }
            if (i <= j) {
                sortswap(i, j);
                //move index to next position on both sides
                i++;
                j--;
            }
        }
        // After partitioning, recurses into lowerIndex..j and i..higherIndex, and only into a side
        // that has more than one index.
        if (lowerIndex < j)
            sortQuickSort(lowerIndex, j, start, a);
        if (i < higherIndex)
            sortQuickSort(i, higherIndex, start, a);
    }

    private int sortcompare(int i, int pivotIndex, int start, boolean a) {
        return getText(pivotIndex, start).compareTo(getText(pivotIndex, start));
    }

    /**
     * Swaps row references in place in the shared data list, so sets that share the same data list
     * see the new order.
     */
    private void sortswap(int i, int j) {
        Object temp = data.get(i);

        data.set(i, data.get(j));
        data.set(j, temp);
    }

}
