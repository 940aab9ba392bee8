/*
 * Shows a list of entity objects as table rows that can be edited in place. The constructor reads,
 * by reflection, every public method of the entity whose name starts with "get" (except getClass)
 * into a per-row string table. Each column name in fillTable selects a getter "get" + name to show
 * and a setter "set" + name to save. getView builds each row from its entry in statesBase, a
 * per-row state keyed by the row index as a string. The button handlers change that state and call
 * getView again, which rebuilds the same row. In edit mode, lookup columns from setCI get
 * spinners, columns from setDateFormatPlaces get JDate pickers and all other columns get text
 * boxes; saving pushes the entered strings through the setters and back into the string table.
 */
package com.garmeria.views;

import NorneLix.Datepicker.JDate;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * getCount, getItem and getItemId go straight to objects and the row index. Row views are kept per
 * row in viewBase instead of being recycled, and getView never reads convertView.
 */
public class GridAdapter extends BaseAdapter{
	
	/**
	 * Per-column widths in raw pixels, indexed like fillTableBase and read only while isSize is
	 * true. Unlike the 180 dp default width, these values are not multiplied by the display
	 * density.
	 */
	int[] widthSizes;
	/**
	 * Column indexes whose text boxes get numeric input. If this stays null, the loops that read
	 * it throw inside a try, and no column is made numeric.
	 */
	int[] arrayNumEdit;
	/**
	 * Set only by setCI. While false, every column's lookup index stays -1, so no column is
	 * treated as a lookup column.
	 */
	boolean isCI = false;
	boolean isSize = false;
	/**
	 * When false, every getView branch hides its two buttons with GONE after building them. A row
	 * can then change state only through statesBase, which is public.
	 */
	public boolean enableButtons = true;
	
	/**
	 * Optional; the array must hold column indexes in the range of fillTableBase to have any
	 * effect.
	 */
	public void setInputType(int[] numEdit)
	{
		arrayNumEdit = numEdit;
	}
	
	/**
	 * Widths must cover every column index of fillTableBase, because the layout loops read
	 * widthSizes[j] for each column.
	 */
	public void setWidthSize (int [] sizes)
	{
		widthSizes = sizes;
		isSize = true;
	}
	
	/**
	 * Column indexes of lookup columns. Entry s pairs with map s of cIsArray, which maps a stored
	 * code to the text shown for it.
	 */
	int[] cIsPosition;
	ArrayList<HashMap<String, String>> cIsArray;
	/**
	 * Spinners by [row][lookup slot]. In DIRTY mode a row reuses its spinner and that spinner's
	 * adapter across rebuilds; NEW mode replaces the spinner on every build.
	 */
	Spinner[][] spinnersCI;
	/**
	 * Column indexes edited with a JDate; a column that is also a lookup column is handled as a
	 * lookup.
	 */
	int[] datePositions;
	JDate[][] datePicker;
	
	/**
	 * Pairs lookup columns with their code-to-text maps and sizes spinnersCI from the current row
	 * count. For example, setCI({2,5}, maps) makes column 2 use maps.get(0) and column 5 use
	 * maps.get(1).
	 */
	public void setCI(int[] CIs, ArrayList<HashMap<String,String>> arrayCIs)
	{
		cIsPosition = CIs;
		cIsArray = arrayCIs;
		spinnersCI = new Spinner[getCount()][CIs.length];
		isCI = true;
	}
	
	/**
	 * Sizes datePicker from the current row count. Pickers for a column come from datePlaces entry
	 * s2, and on save their _text contents become the column's value.
	 */
	public void setDateFormatPlaces(int[] datePlaces)
	{
		datePositions = datePlaces;
		datePicker = new JDate[getCount()][datePlaces.length];
	}
	
	/**
	 * Maps a column name to its packed slot in values by a linear search of getMethods for "get" +
	 * name, and the first match wins. For column "Price" the result is the slot where the
	 * constructor stored getPrice's value.
	 */
	public int findNumOfMethod(String fillTableBase)
	{
		int ret = -1;
		
		String temp = "get" + fillTableBase;
		
		for (int i = 0 ; i < getMethods.length ; i++)
		{		
			if (getMethods[i].equals(temp))
			{		
					ret = i; break;
			}
		}
		
		return ret;
	}
	
	/**
	 * A rectangle with a three-colour gradient from bottom to top, a stroke and a corner radius.
	 * getView uses three equal colours and a 1-pixel black stroke, which draws a plain bordered
	 * cell.
	 */
	private class CellDrawable extends GradientDrawable
	{
	    public CellDrawable(int pStartColor, int pCenterColor, int pEndColor, int pStrokeWidth, int pStrokeColor, float cornerRadius)
	    {
	        //specify the colors in the constructor
	        super(Orientation.BOTTOM_TOP, new int [] {pStartColor, pCenterColor, pEndColor});

	        //set the stroke width and stroke color
	        setStroke(pStrokeWidth, pStrokeColor);
	        setShape(RECTANGLE);
	        //set the radius
	        setCornerRadius(cornerRadius);
	    }
	}
	
	/**
	 * Context for every TextView, EditText, Button and LinearLayout built here. Spinners, their
	 * adapters and JDate pickers use activity instead.
	 */
	Context contexBase;
	Class buttonsCl;
	/**
	 * Must be set from outside before a row enters DIRTY or NEW, because spinners, spinner
	 * adapters and JDate pickers are built with it. It is also cast to GridViewCallbacks when a
	 * callback fires; if the cast fails, the catch only logs the message.
	 */
	public Activity activity;
	
	public Class entity;
	/**
	 * All public methods of entity, in the order getMethods returned them. The constructor and
	 * both save handlers walk this same array, which keeps their packed getter indexes in step.
	 */
	public Method[] methods;
	public List<Object> objects;
	
	/**
	 * Getter names at their packed slots, filled together with values. Slots past the last getter
	 * stay null.
	 */
	String []getMethods;
	
	/**
	 * String values by [row][packed getter slot]: the getter's result through toString, or "" when
	 * the getter returned null. Packing skips methods that are not getters, so a slot is the
	 * getter's rank among getters, not its place in methods.
	 */
	public String [][]values;
	String [][]valuesCopy;

	TextView[][] txt;
	/**
	 * Edit-mode text boxes by [row][column]. An entry lives until the row's next rebuild so its
	 * typed text can be carried over, and the DIRTY cancel handler clears the row's entries.
	 */
	EditText[][] edit;

	/**
	 * One button per row for each role. Every getView branch replaces the row's buttons with new
	 * instances and new listeners.
	 */
	Button[] btnEdit;
	Button[] btnDelete;
	Button[] btnchange;
	Button[] btncancel;
	
	/**
	 * The layout getView returns for each row, first created in the constructor. The ISCHANGED,
	 * DIRTY, NEW and ISNEW branches clear and refill the same object; the NORMAL/CHANGED, NULL and
	 * DELETED branches put a new one in its slot.
	 */
	LinearLayout[] viewBase;
	
	/**
	 * A single buffer for the strings a save collects. It is shared by every row and overwritten
	 * column by column on each save.
	 */
	String[] newDatas;
	
	/**
	 * Row life cycle as the buttons drive it. NORMAL or CHANGED shows text with edit and delete;
	 * edit leads to DIRTY, and save or cancel there leads to ISCHANGED, which redraws once and
	 * becomes CHANGED. A row from newItem starts as NEW, its save gives ISNEW, and ISNEW's edit
	 * returns to NEW. NEW's cancel and ISNEW's delete give NULL, and the other deletes give
	 * DELETED; both of those draw the row at zero height.
	 */
	public enum state{
		NORMAL,
		DIRTY,
		NEW,
		CHANGED,
		DELETED,
		ISCHANGED,
		NULL,
		ISNEW;
	}
	
	/**
	 * Row state keyed by the row index as a decimal string, for example row 3 under "3". A row
	 * whose key is missing or maps to null matches no branch of getView and gets back its layout
	 * unchanged.
	 */
	public HashMap<String, state> statesBase;
	
	/**
	 * Column names in display order. A name N selects getter getN for display and setter setN for
	 * saving.
	 */
	String []fillTableBase; 
	/**
	 * Row height in dp, turned into pixels by the display density: 40 becomes 80 pixels at density
	 * 2.0.
	 */
	int height = 40;
	
	/**
	 * Text size in dip, used for every cell and button.
	 */
	private int fontSize = 16;
	
	ViewGroup parentBase;
	
	Context Tmpcontext;
	
	boolean focusSelected;
	
	/**
	 * When true, the text cells of NORMAL and CHANGED rows get the long-click listener; no other
	 * branch sets one.
	 */
	public boolean isLongClick;
	
	/**
	 * The row count used throughout the class. The per-row arrays take their length from it when
	 * they are created, and objects can grow later through newItem.
	 */
	@Override
	public int getCount() {
		
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index serves as the id, so ids shift if objects is reordered.
		return position;
	}
	
	/**
	 * The owning grid. Its buttonsLayout array receives a row's buttons on every build after the
	 * row's first.
	 */
	GridView objectGrid;
	
	/**
	 * Reads every getter value up front. Each row gets an empty horizontal layout and a state,
	 * copied from statesBaseRecived or set to NORMAL.
	 */
	public GridAdapter(GridView gridObject, Context _context, Class _entity, Class _buttonsCl, List<Object> _objects, String[] fillTable, HashMap<String, state> statesBaseRecived, boolean _isLongClick) {
		
		super();
		
		contexBase = _context;
		buttonsCl = _buttonsCl;
		fillTableBase = fillTable;
		
		Tmpcontext = _context;
		
		entity = _entity;
		
		// Fetched once and kept, because the packed slots in values depend on this exact order.
		methods = entity.getMethods();
		objects = _objects;
		
		getMethods = new String[methods.length];
		
		// Sized for every method, though only getters are stored; the slots past the last getter
		// stay null.
		values = new String[getCount()][methods.length];
		
		// counts the non-getter methods skipped so far, keeping getter values packed
		int u = 0;
		
		valuesCopy = new String[getCount()][fillTableBase.length];
		
		txt = new TextView[getCount()][fillTableBase.length];
		edit = new EditText[getCount()][fillTableBase.length];

		btnEdit = new Button[getCount()];
		btnDelete = new Button[getCount()];
		btnchange = new Button[getCount()];
		btncancel = new Button[getCount()];
		
		viewBase = new LinearLayout[getCount()];
		
		newDatas = new String[fillTableBase.length];
		
		statesBase = new HashMap<String, state>();
		
		focusSelected = false;
		
		isLongClick = _isLongClick;
		
		objectGrid = gridObject;
		
		// Each row starts with an empty layout, so the first getView for it sees no children and
		// places the buttons inside the row.
		for (int i = 0; i < getCount(); i++)
		{
			viewBase[i] = new LinearLayout(contexBase);
			viewBase[i].setOrientation(LinearLayout.HORIZONTAL);
		}
		
		// Example: for methods getA, toString, getB, getClass, getC, getA goes to slot 0. After
		// toString u is 1, so getB goes to slot 2-1 = 1. After getClass u is 2, so getC goes to
		// slot 4-2 = 2. Each getter is invoked twice per object: once for the null check and once
		// for the value.
		for (int c = 0; c < methods.length; c++)
		{
			if(methods[c].getName().startsWith("get") && !methods[c].getName().equals("getClass"))
			for (int i = 0; i < getCount(); i++)
		    {
		    	// A getter that takes arguments or throws leaves its slot null and prints the
		    	// trace, and the loop moves on to the next object.
		    	try 
		    	{  	    		
		    		if(methods[c].invoke(objects.get(i))!=null)
		    		{
		    			values[i][c-u] = methods[c].invoke(objects.get(i)).toString();
				    	getMethods[c-u] = methods[c].getName();
		    		}
			    	else
		    		{
		    			values[i][c-u] = "";
				    	getMethods[c-u] = methods[c].getName();
		    		}
		    	}
				catch (Exception e) 
				{
					e.printStackTrace();
				}				
		    }
		    else
		    u++;			
		}
	
		
		// Only keys "0" to getCount()-1 are copied. A key missing from statesBaseRecived copies in
		// as null.
		if (statesBaseRecived != null)
		{
			for (int j = 0; j < getCount(); j++)
			{
				statesBase.put(Integer.toString(j), statesBaseRecived.get(Integer.toString(j)));
			}
			
		}
		else
		for (int j = 0; j < getCount(); j++)
		{
			statesBase.put(Integer.toString(j), state.NORMAL);
			
		}
		
	}
	
	/**
	 * Builds the row for position from its state and returns viewBase[position]. The state checks
	 * are separate ifs run in order. When ISCHANGED switches to CHANGED, the CHANGED check has
	 * already run, so the row is not built twice in one call. Handlers call getView for the same
	 * row and drop its result, so the visible row changes only when the branch refills the
	 * existing viewBase[position] or the handler also invalidates the data set.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) 
	{
		// True once the row has been built before. In that case the buttons go to
		// objectGrid.buttonsLayout[position] instead of into the row, so only the first build
		// keeps them inside the row.
		boolean isRepetetive = false;
		
		if (viewBase[position].getChildCount()!=0) isRepetetive = true; // for duplication removal
		
		this.parentBase = parent;
		
		if (statesBase.get(Integer.toString(position)) == state.NORMAL ||
			statesBase.get(Integer.toString(position)) == state.CHANGED)
		{
			// The old layout is emptied and a new one takes its slot, so the layout already on
			// screen is not refilled. The list sees the new layout only when it asks getView
			// again.
			viewBase[position].removeAllViews();
			
			viewBase[position] = new LinearLayout(contexBase);
			viewBase[position].setOrientation(LinearLayout.HORIZONTAL);
			
		    for(int j = 0 ; j < fillTableBase.length ; j++)
		    {
		    	// index becomes the lookup slot of column j, or stays -1. With cIsPosition {2,5},
		    	// column 5 gives slot 1. If a column is listed twice, the later listing wins.
		    	int s,index = -1;
		    	if(isCI)
		    	{
		    		for(s = 0 ; s < cIsPosition.length ; s++)
			    	{
			    		if(j==cIsPosition[s]) {index = s;}
			    	}
		    	}
		    	
		    	txt[position][j] = new TextView(contexBase);

		    	txt[position][j].setTextColor(Color.BLACK); // font color
				txt[position][j].setGravity(Gravity.CENTER);
		    	txt[position][j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize); // font size
		    	txt[position][j].setSingleLine();
		    	
		    	if (isLongClick)
				{
		    		txt[position][j].setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							try 
					        { 
					           GridViewCallbacks context = (GridViewCallbacks)activity;
					           // Passes the values in packed getter slots 12 and 13 of this row.
					           // Which properties those are depends on the getter order in
					           // methods.
					           if (context != null) context.onItemClick(values[position][12], values[position][13]);
					           
					        }
					        catch (Exception e) 
					        {
					            Log.v(null, e.getMessage());
					        }
							
							// Returning false leaves the long click unconsumed.
							return false;
						}
					});
				}
		    	
		    	CellDrawable cellDrawable = new CellDrawable(Color.TRANSPARENT,Color.TRANSPARENT,Color.TRANSPARENT,1,Color.BLACK, 0);
				txt[position][j].setBackgroundDrawable(cellDrawable);
				
		    	// A lookup column shows the map's text for the stored code, not the code itself.
		    	if(index!=-1) 
		    	txt[position][j].setText(cIsArray.get(index).get(values[position][findNumOfMethod(fillTableBase[j])]));
		    	else
		    	txt[position][j].setText(values[position][findNumOfMethod(fillTableBase[j])]);
		    }
			
			// The edit button marks the row DIRTY and rebuilds it. The DIRTY branch clears and
			// refills viewBase[position], which is the layout this branch returned, so the row
			// turns into editors in place without an invalidate.
			btnEdit[position] = new Button(contexBase);
			btnEdit[position].setText("ویرایش");
			btnEdit[position].setTextColor(Color.BLACK);
			btnEdit[position].setGravity(Gravity.CENTER);
			btnEdit[position].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			// 100 dp in pixels: at density 2.0 this is 200.
			btnEdit[position].setMinWidth((int)(100 * Resources.getSystem().getDisplayMetrics().density));	
			btnEdit[position].setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	                statesBase.remove(Integer.toString(position));
	                statesBase.put(Integer.toString(position), state.DIRTY);
	                getView(position, null, parent);
	            }			
			});		

			btnDelete[position] = new Button(contexBase);
			btnDelete[position].setText("حذف");
			btnDelete[position].setTextColor(Color.BLACK);
			btnDelete[position].setGravity(Gravity.CENTER);
			btnDelete[position].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			btnDelete[position].setMinWidth((int)(100 * Resources.getSystem().getDisplayMetrics().density));	
			btnDelete[position].setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
		                // Delete only marks the row DELETED; the object stays in objects and its
		                // values stay in values. The rebuild collapses the row, and
		                // notifyDataSetInvalidated makes the list ask for its views again.
		                statesBase.put(Integer.toString(position), state.DELETED);
		                
		                getView(position, null, parent);
		                
		                notifyDataSetInvalidated();
	            }
			});		
		    
			// On the first build the buttons sit at the start of the row, before the cells. On
			// later builds they go to the grid's layout for this row, which is emptied first so
			// the old buttons do not pile up.
			if (!isRepetetive)
			{
				viewBase[position].addView(btnEdit[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
			    viewBase[position].addView(btnDelete[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));

			}
			else
			{
				objectGrid.buttonsLayout[position].removeAllViews();
				objectGrid.buttonsLayout[position].addView(btnEdit[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
			    objectGrid.buttonsLayout[position].addView(btnDelete[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
			}
			
			// With widthSizes, the cells take those pixel widths; otherwise each cell is 180 dp
			// wide, for example 360 pixels at density 2.0.
			if(isSize) 
			{
		    	for(int j = 0 ; j < fillTableBase.length ; j++)
			    {
			    	viewBase[position].addView(txt[position][j], new LinearLayout.LayoutParams(widthSizes[j], (int)(height * Resources.getSystem().getDisplayMetrics().density)));
			    			
			    }
		    }
			else
			{
			    for(int j = 0 ; j < fillTableBase.length ; j++)
			    {
			    	viewBase[position].addView(txt[position][j], new LinearLayout.LayoutParams((int)(180 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
			    			
			    }
			}
			
			// The buttons are hidden after they are added, so they keep their place in the layout
			// but take no space.
			if(!enableButtons)
			{
				btnEdit[position].setVisibility(View.GONE);
				btnDelete[position].setVisibility(View.GONE);
			}
		}
		
		// A one-shot redraw after a save or cancel in edit mode. It refills the existing row
		// layout with text cells, then sets the state to CHANGED and invalidates, so the next
		// getView uses the NORMAL/CHANGED branch. No long-click listener is set on these cells.
		if (statesBase.get(Integer.toString(position)) == state.ISCHANGED)
		{
			viewBase[position].removeAllViews();
			
		    for(int j = 0 ; j < fillTableBase.length ; j++)
		    {
		    	int s,index = -1;
		    	if(isCI)
		    	{
		    		for(s = 0 ; s < cIsPosition.length ; s++)
			    	{
			    		if(j==cIsPosition[s]) {index = s;}
			    	}
		    	}
		    	
		    	txt[position][j] = new TextView(contexBase);

		    	txt[position][j].setTextColor(Color.BLACK); // font color
				txt[position][j].setGravity(Gravity.CENTER);
		    	txt[position][j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize); // font size
		    	txt[position][j].setSingleLine();
		    	
		    	CellDrawable cellDrawable = new CellDrawable(Color.TRANSPARENT,Color.TRANSPARENT,Color.TRANSPARENT,1,Color.BLACK, 0);
				txt[position][j].setBackgroundDrawable(cellDrawable);
				
		    	if(index!=-1) 
		    	txt[position][j].setText(cIsArray.get(index).get(values[position][findNumOfMethod(fillTableBase[j])]));
		    	else
		    	txt[position][j].setText(values[position][findNumOfMethod(fillTableBase[j])]);
		    	
		    	txt[position][j].setMinWidth((int)(180 * Resources.getSystem().getDisplayMetrics().density));
		    }
			
			btnEdit[position] = new Button(contexBase);
			btnEdit[position].setText("ویرایش");
			btnEdit[position].setTextColor(Color.BLACK);
			btnEdit[position].setGravity(Gravity.CENTER);
			btnEdit[position].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			btnEdit[position].setMinWidth((int)(100 * Resources.getSystem().getDisplayMetrics().density));	
			btnEdit[position].setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	                // Same action as the edit button of the NORMAL/CHANGED branch. DIRTY refills
	                // this same layout in place.
	                statesBase.remove(Integer.toString(position));
	                statesBase.put(Integer.toString(position), state.DIRTY);
	                
	                getView(position, null, parent);
	            }
			});		

			btnDelete[position] = new Button(contexBase);
			btnDelete[position].setText("حذف");
			btnDelete[position].setTextColor(Color.BLACK);
			btnDelete[position].setGravity(Gravity.CENTER);
			btnDelete[position].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			btnDelete[position].setMinWidth((int)(100 * Resources.getSystem().getDisplayMetrics().density));	
			btnDelete[position].setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	                statesBase.put(Integer.toString(position), state.DELETED);
	                
	                getView(position, null, parent);
	                
	            	notifyDataSetInvalidated();
	            }
			});		
		    
			if (!isRepetetive)
			{
				viewBase[position].addView(btnEdit[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
			    viewBase[position].addView(btnDelete[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));

			}
			else
			{
				objectGrid.buttonsLayout[position].removeAllViews();
				objectGrid.buttonsLayout[position].addView(btnEdit[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
			    objectGrid.buttonsLayout[position].addView(btnDelete[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
			}
			
			if(isSize) 
			{
		    	for(int j = 0 ; j < fillTableBase.length ; j++)
			    {
			    	viewBase[position].addView(txt[position][j], new LinearLayout.LayoutParams(widthSizes[j], (int)(height * Resources.getSystem().getDisplayMetrics().density)));
			    			
			    }
		    }
			else
			{
			    for(int j = 0 ; j < fillTableBase.length ; j++)
			    {
			    	viewBase[position].addView(txt[position][j], new LinearLayout.LayoutParams((int)(180 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
			    }
			}
			
			// After this switch, later calls for the row build a new layout with the long-click
			// listener.
			statesBase.remove(Integer.toString(position));
			statesBase.put(Integer.toString(position), state.CHANGED);
			
			notifyDataSetInvalidated();
			
			if(!enableButtons)
			{
				btnEdit[position].setVisibility(View.GONE);
				btnDelete[position].setVisibility(View.GONE);
			}
		}
		
		// Edit mode for an existing row. The row layout is refilled with cancel and save buttons
		// and one editor per column: a spinner for a lookup column, a JDate for a date column and
		// a text box otherwise.
		if (statesBase.get(Integer.toString(position)) == state.DIRTY)
		{
			viewBase[position].removeAllViews();
					
			btnchange[position] = new Button(contexBase);
			btnchange[position].setText("ذخیره");
			btnchange[position].setTextColor(Color.RED);
			btnchange[position].setGravity(Gravity.CENTER);
			btnchange[position].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			btnchange[position].setMinWidth((int)(100 * Resources.getSystem().getDisplayMetrics().density));
			
			btnchange[position].setFocusable(true);
			btnchange[position].setFocusableInTouchMode(true);

			// The save button asks for focus first; the editor loop below then asks focus for one
			// child of the row.
			btnchange[position].requestFocus();
			
			focusSelected = true;
			
			btnchange[position].setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {	
	            	// The first pass reads each column's editor into newDatas. The lookup check
	            	// comes before the date check, so a column in both lists is read from its
	            	// spinner.
	            	for( int j = 0; j < fillTableBase.length ; j++)
	        	    {
	            		int s,index = -1, s2, indexDate = -1;
	            		
	            		if(isCI)
	    		    	{
	    		    		for(s = 0 ; s < cIsPosition.length ; s++)
	    			    	{
	    			    		if(j==cIsPosition[s]) index = s;
	    			    	}
	    		    	}
	            		
	            		if (datePositions!=null && datePositions.length!=0)
	            		{
	            			for(s2 = 0 ; s2 < datePositions.length ; s2++)
	    			    	{
	    			    		if(j==datePositions[s2]) indexDate = s2;
	    			    	}
	            		}
	            		
	            		if (index != -1)
	            		{
	            			// Reverse lookup from the shown text to the code. Every map entry
	            			// whose text equals the spinner's selection writes its key, so if two
	            			// codes share a text the later one in map order wins. If nothing
	            			// matches, newDatas[j] keeps whatever the buffer held from the
	            			// previous save.
	            			for(Map.Entry<String,String> e: cIsArray.get(index).entrySet())
	            			{
	            				String key = e.getKey();
	            				String value = e.getValue();
	            				
	            				String s3 = spinnersCI[position][index].getSelectedItem().toString();
	            				
	            				if(value.equals(s3))
	            		    	newDatas[j] = key;
	            			}
	            		}
	            		
	            		if (index == -1)
	            		{
	            			if(indexDate == -1)
	            			newDatas[j] = edit[position][j].getText().toString();
	            			else
	            			newDatas[j] = datePicker[position][indexDate]._text.getText().toString();
	            		}			    		
	        	    }
	            	
	                // The second pass pushes each collected string into the object through its
	                // column's setter.
	                for (int j = 0; j < fillTableBase.length; j++)
	                {
	                    for (Method method: methods)
	                    {
	                    	// Each column reaches only its own setter: "Name" matches setName, not
	                    	// setFirstName.
	                    	if(method.getName().equals("set" + fillTableBase[j]))
	                    	{
	                    		try 
		                		{                      		
		                    		// The value is always passed as a String, so a setter with a
		                    		// different parameter type throws and only the trace is
		                    		// printed. The object keeps its old value in that case, and so
		                    		// does the row shown.
		                    		method.invoke(objects.get(position), newDatas[j]);
		                		
		                		} catch (Exception e)
		                		{
		                			e.printStackTrace();
		                			newDatas[j] = values[position][findNumOfMethod(fillTableBase[j])];
		                		}
	                    	}
	                    }          
	                }
	                
	                // The third pass writes newDatas back into values with the same u counting as
	                // the constructor, so column "Price" lands in the slot that holds getPrice's
	                // value. A column with no getter of that name is not stored.
	                int u = 0;
	                for (int c = 0; c < methods.length; c++)
		          	{
		          		if (methods[c].getName().startsWith("get") && !(methods[c].getName().equals("getClass")))
		          		{
		          			for (int j = 0; j < fillTableBase.length; j++)
		          			{
		          				if(methods[c].getName().equals("get" + fillTableBase[j]))
		          					values[position][c-u] = newDatas[j];
		          			}
		          		}
		          		else u++;            			
		          	}
	                
	                // ISCHANGED makes the rebuild below show text cells with the saved values and
	                // then settle on CHANGED.
	                statesBase.remove(Integer.toString(position));
	                statesBase.put(Integer.toString(position), state.ISCHANGED);
	                
	                getView(position, null, parent);	           
	                notifyDataSetInvalidated();
	            }			
			});		

			btncancel[position] = new Button(contexBase);
			btncancel[position].setText("انصراف");
			btncancel[position].setTextColor(Color.BLACK);
			btncancel[position].setGravity(Gravity.CENTER);
			btncancel[position].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			btncancel[position].setMinWidth((int)(100 * Resources.getSystem().getDisplayMetrics().density));	
			btncancel[position].setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	            	// Cancel writes nothing back to values or the object, so the ISCHANGED redraw
	            	// shows the values as they were before editing. The typed text is dropped, so
	            	// the next edit starts from the stored values.
	            	edit[position] = new EditText[fillTableBase.length];
	            	statesBase.remove(Integer.toString(position));
	            	statesBase.put(Integer.toString(position), state.ISCHANGED);
	            	
	                getView(position, null, parent);
	            }
			});		
	        
			// Cancel is added before save, so it comes first in the horizontal layout.
			if (!isRepetetive)
			{
				viewBase[position].addView(btncancel[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
				viewBase[position].addView(btnchange[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));

			}
			else
			{
				objectGrid.buttonsLayout[position].removeAllViews();
				objectGrid.buttonsLayout[position].addView(btncancel[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
				objectGrid.buttonsLayout[position].addView(btnchange[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
			}
	        
		    for(int j = 0; j < fillTableBase.length ; j++)
		    {	  	
		    	int s, index = -1, s2, indexDate = -1;
		    	
		    	if(isCI)
		    	{
		    		for(s = 0 ; s < cIsPosition.length ; s++)
			    	{
			    		if(j==cIsPosition[s]) index = s;
			    	}
		    	}
		    	
		    	if (datePositions!=null && datePositions.length!=0)
		    	{
			    	for(s2 = 0 ; s2 < datePositions.length ; s2++)
			    	{
			    		if(j==datePositions[s2]) indexDate = s2;
			    	}
		    	}
		    	
		    	if(index!=-1)				    		
		    	{
		    		// The row keeps one spinner per lookup slot across rebuilds; the else takes
		    		// the existing spinner out of the row layout before it is added again.
		    		if(spinnersCI[position][index] == null) spinnersCI[position][index] = new Spinner(activity);
		    		else viewBase[position].removeView(spinnersCI[position][index]);
		    		
		    		// Items are listed by code in string order, not in map order. Codes "10", "2"
		    		// and "3" sort as "10", "2", "3", and tempValues holds their texts in that
		    		// same order.
		    		String[] tempKeys = new String[cIsArray.get(index).size()];
			    	String[] tempValues;
			    	
			    	int t = 0;
			    	
			    	for(Map.Entry<String,String> e: cIsArray.get(index).entrySet())
        			{
        				tempKeys[t] = e.getKey();
        				t++;
        			}
			    	
			    	Arrays.sort(tempKeys);			    	
	
			    	tempValues = new String[cIsArray.get(index).size()];
			    	for(int n = 0; n < cIsArray.get(index).size(); n++)
		    		{		    			
		    			tempValues[n] = cIsArray.get(index).get(tempKeys[n]);		    			
		    		}
			    	
					ArrayAdapter<String> spinnerAdapter = 
							new ArrayAdapter<String>(activity,
									android.R.layout.simple_spinner_item, tempValues);
					
					spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					
					// The adapter is set only on the first build, so a reused spinner keeps the
					// list it got then.
					if(spinnersCI[position][index].getAdapter()==null)
					spinnersCI[position][index].setAdapter(spinnerAdapter);
					
					spinnersCI[position][index].setGravity(Gravity.CENTER);
					spinnersCI[position][index].setBackgroundColor(Color.parseColor("#E5E5E5"));
					
					spinnersCI[position][index].setMinimumWidth((int)(180 * Resources.getSystem().getDisplayMetrics().density));
					
					// Copies for the listener, whose own position parameter hides the row index.
					final int finalIndex = index, positionRow = position, positionRealCol = j;
					
					spinnersCI[position][index].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							try 
					        { 
					           GridViewCallbacks context = (GridViewCallbacks)activity;
					           // Passes this spinner and the spinner in the previous lookup slot
					           // of the same row. For slot 0 that index is -1: the access throws,
					           // the catch only logs, and no callback is made.
					           if (context != null) context.onSpinnerClick(spinnersCI[positionRow][finalIndex], spinnersCI[positionRow][finalIndex-1], entity.getName(), positionRealCol);
					        }
					        catch (Exception e) 
					        {
					            Log.v(null, e.getMessage());
					        }
							
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}	
					});
					
					// Selects the item whose text matches the stored code's text. If the code is
					// not in the map, tempValue is null, equals throws, and the spinner is set to
					// item 0.
					String tempValue = cIsArray.get(index).get(values[position][findNumOfMethod(fillTableBase[j])]);
					
					for (int t2 = 0; t2 < tempValues.length; t2++)
					{
						
						try
						{
							if(tempValue.equals(tempValues[t2]))
								spinnersCI[position][index].setSelection(t2);
						}
						catch(Exception error)
						{
							spinnersCI[position][index].setSelection(0);
						}
					}
					
					if(isSize)
		    			viewBase[position].addView(spinnersCI[position][index], new LinearLayout.LayoutParams(widthSizes[j], (int)(height * Resources.getSystem().getDisplayMetrics().density)));
		    		else
		    			viewBase[position].addView(spinnersCI[position][index], new LinearLayout.LayoutParams((int)(180 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
			    		    	
		    	}
			    				    	
		    	if(index == -1)
		    	{
		    		if (indexDate == -1)
		    		{
			    		// Typed text survives rebuilds. A non-empty old box hands its text to the
			    		// new one, while an empty or missing box falls back to the stored value.
			    		// So a box cleared to "" shows the stored value again after a rebuild.
			    		String isSetText = "";
			    		
			    		if (edit[position][j]!=null && !edit[position][j].getText().toString().equals(""))
			    		{
			    			isSetText = edit[position][j].getText().toString();
			    		}
			    		
			    		edit[position][j] = new EditText(contexBase);
			    	    	
			    	    edit[position][j].setTextColor(Color.BLACK); // font color
			    		edit[position][j].setGravity(Gravity.LEFT);
			    	    edit[position][j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize); // font size
			    	    
			    	    CellDrawable cellDrawable = new CellDrawable(Color.parseColor("#E5E5E5"),Color.parseColor("#E5E5E5"),Color.parseColor("#E5E5E5"),1,Color.BLACK, 0);
						edit[position][j].setBackgroundDrawable(cellDrawable);
			    			    		        		
						if (isSetText.equals(""))
						edit[position][j].setText(values[position][findNumOfMethod(fillTableBase[j])]);
						else
						edit[position][j].setText(isSetText);
			    		
			    		edit[position][j].setSingleLine();
			    		edit[position][j].setMinWidth((int)(180 * Resources.getSystem().getDisplayMetrics().density));
			    		
			    		// Each listed index that equals j makes the box numeric.
			    		try {
			    		for (int s2b = 0 ; s2b < arrayNumEdit.length ; s2b++)
			    		{
			    			if(j==arrayNumEdit[s2b])
			    			edit[position][j].setInputType(InputType.TYPE_CLASS_NUMBER);
			    		}}catch (Exception error) {error.getStackTrace();}
			    		
			    		if(isSize) 
		    				viewBase[position].addView(edit[position][j], new LinearLayout.LayoutParams(widthSizes[j], (int)(height * Resources.getSystem().getDisplayMetrics().density)));
		    			else
		    				viewBase[position].addView(edit[position][j], new LinearLayout.LayoutParams((int)(180 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
		    		
		    		}
		    		else
		    		{
		    			// A new JDate on each rebuild. Its _text is filled from the stored value
		    			// only when it is empty.
		    			datePicker[position][indexDate] = new JDate(activity);
		    			datePicker[position][indexDate].setGravity(Gravity.CENTER);
		    			datePicker[position][indexDate].setBackgroundColor(Color.parseColor("#E5E5E5"));
		    			datePicker[position][indexDate].setMinimumWidth((int)(180 * Resources.getSystem().getDisplayMetrics().density));
		    			datePicker[position][indexDate].clearFocus();
		    			
		    			if (datePicker[position][indexDate]._text.getText().toString().equals("")) datePicker[position][indexDate]._text.setText(values[position][findNumOfMethod(fillTableBase[j])]);

		    			if(isSize) 
		    				viewBase[position].addView(datePicker[position][indexDate], new LinearLayout.LayoutParams(widthSizes[j], (int)(height * Resources.getSystem().getDisplayMetrics().density)));
		    			else
		    				viewBase[position].addView(datePicker[position][indexDate], new LinearLayout.LayoutParams((int)(180 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
		    		
		    		}
		    	}

		    	// Focus goes to child j of the row, and which editor that is depends on where the
		    	// buttons went. In buttonsLayout, child j is the last editor. In the row, the
		    	// buttons take children 0 and 1, so with 4 columns child 3 is the second editor.
		    	if (j == fillTableBase.length - 1)
		    	{
		    		viewBase[position].getChildAt(j).clearFocus(); 

		    		viewBase[position].getChildAt(j).setFocusable(true);
	    			viewBase[position].getChildAt(j).requestFocus();
	    			viewBase[position].getChildAt(j).requestFocusFromTouch();
		    	}
		    }
		    
		    // The buttons are hidden after they are added, so they keep their place in the layout
		    // but take no space.
		    if(!enableButtons)
			{
				btnchange[position].setVisibility(View.GONE);
				btncancel[position].setVisibility(View.GONE);
			}
		}
		
		// Edit mode for a row from newItem, or for an ISNEW row opened again. It follows DIRTY,
		// but spinners are rebuilt on every build, text boxes show a hint and carry no typed text
		// over, save leads to ISNEW and cancel leads to NULL.
		if (statesBase.get(Integer.toString(position)) == state.NEW)
		{	
			viewBase[position].removeAllViews();
				
			btnchange[position] = new Button(contexBase);
					
			btnchange[position].setText("ذخیره");
			btnchange[position].setTextColor(Color.RED);
			btnchange[position].setGravity(Gravity.CENTER);
			btnchange[position].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			btnchange[position].setMinWidth((int)(100 * Resources.getSystem().getDisplayMetrics().density));
			
			// The save button asks for focus, drops it, and asks again, also through
			// requestFocusFromTouch, which works in touch mode.
			btnchange[position].setFocusable(true);
			btnchange[position].setFocusableInTouchMode(true);
			btnchange[position].requestFocus();
			btnchange[position].clearFocus(); 			
			btnchange[position].setFocusable(true);
			btnchange[position].requestFocus();
			btnchange[position].requestFocusFromTouch();
			
			focusSelected = true;
			
			btnchange[position].setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	            	// Same three passes as the DIRTY save: read the editors, call the setters,
	            	// then refresh values. Only the next state differs.
	            	for( int j = 0; j < fillTableBase.length ; j++)
	        	    {
	            		int s,index = -1, s2, indexDate = -1;
	            		
	            		if(isCI)
	    		    	{
	    		    		for(s = 0 ; s < cIsPosition.length ; s++)
	    			    	{
	    			    		if(j==cIsPosition[s]) index = s;
	    			    	}
	    		    	}
	            		
	            		if (datePositions!=null && datePositions.length!=0)
	            		{
	            			for(s2 = 0 ; s2 < datePositions.length ; s2++)
	    			    	{
	    			    		if(j==datePositions[s2]) indexDate = s2;
	    			    	}
	            		}
	            		
	            		if (index != -1)
	            		{
	            			for(Map.Entry<String,String> e: cIsArray.get(index).entrySet())
	            			{
	            				String key = e.getKey();
	            				String value = e.getValue();
	            				
	            				String s3 = spinnersCI[position][index].getSelectedItem().toString();
	            				
	            				if(value.equals(s3))
	            		    	newDatas[j] = key;
	            			}
	            		}
	            			
	            		if (index == -1)
	            		{
	            			if(indexDate == -1)
	            			newDatas[j] = edit[position][j].getText().toString();
	            			else
	            			newDatas[j] = datePicker[position][indexDate]._text.getText().toString();
	            		}		    		
	        	    }
	            	
	                for ( int j = 0; j < fillTableBase.length ; j++)
	                {
	                    for (Method method: methods)
	                    {
	                    	if(method.getName().equals("set" + fillTableBase[j]))
	                    	{
	                    		try 
		                		{
	                    			
		                    		method.invoke(objects.get(position), newDatas[j]);
		                		} 
	                    		catch (Exception e)
		                		{
		                			e.printStackTrace();
		                			newDatas[j] = values[position][findNumOfMethod(fillTableBase[j])];
		                		}
	                    	}
	                    }          
	                }
	                
	                int u = 0;
	                for (int c = 0; c < methods.length; c++)
		          	{
		          		if (methods[c].getName().startsWith("get") && !(methods[c].getName().equals("getClass")))
		          		{
		          			for (int j = 0; j < fillTableBase.length; j++)
		          			{
		          				if(methods[c].getName().equals("get" + fillTableBase[j]))
		          					values[position][c-u] = newDatas[j];
		          			}
		          		}
		          		else u++;            			
		          	}
	                
	                statesBase.remove(Integer.toString(position));
	                // ISNEW makes the rebuild below show the saved values as text. Unlike
	                // ISCHANGED, this state is kept afterwards.
	                statesBase.put(Integer.toString(position), state.ISNEW);
	                
	                getView(position, null, parent);	           
	                notifyDataSetInvalidated();
	            }			
			});		

			btncancel[position] = new Button(contexBase);
			btncancel[position].setText("\u0627\u0646\u0635\u0631\u0641");
			btncancel[position].setTextColor(Color.BLACK);
			btncancel[position].setGravity(Gravity.CENTER);
			btncancel[position].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			btncancel[position].setMinWidth((int)(100 * Resources.getSystem().getDisplayMetrics().density));	
			btncancel[position].setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	            	// Cancelling a new row marks it NULL, which collapses it. The object that
	            	// newItem added stays in objects.
	            	statesBase.remove(Integer.toString(position));
	    			statesBase.put(Integer.toString(position), state.NULL);
	    			
	    			getView(position, null, parent);
	            }
			});		
	        
			if (!isRepetetive)
			{
				viewBase[position].addView(btncancel[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
				viewBase[position].addView(btnchange[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));

			}
			else
			{
				objectGrid.buttonsLayout[position].removeAllViews();
				objectGrid.buttonsLayout[position].addView(btncancel[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
				objectGrid.buttonsLayout[position].addView(btnchange[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
			}
	        
		    for(int j = 0; j < fillTableBase.length ; j++)
		    {
		    	int s,index = -1, s2, indexDate = -1;
		    	
		    	if(isCI)
		    	{
		    		for(s = 0 ; s < cIsPosition.length ; s++)
			    	{
			    		if(j==cIsPosition[s]) index = s;
			    	}
		    	}
		    	
		    	if (datePositions!=null && datePositions.length!=0)
		    	{
			    	for(s2 = 0 ; s2 < datePositions.length ; s2++)
			    	{
			    		if(j==datePositions[s2]) indexDate = s2;
			    	}
		    	}
		    	
		    	if(index!=-1)				    		
		    	{
		    		// A new spinner on each build. It lists the map texts in HashMap iteration
		    		// order, not in the sorted order that DIRTY uses, and makes no selection from
		    		// the stored value.
		    		spinnersCI[position][index] = new Spinner(activity); 
		    				    		
					ArrayAdapter<String> spinnerAdapter = 
							new ArrayAdapter<String>(activity,
									android.R.layout.simple_spinner_item, cIsArray.get(index).values().toArray(new String[cIsArray.get(index).values().size()]));
					
					spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
										
					spinnersCI[position][index].setAdapter(spinnerAdapter);
					spinnersCI[position][index].setGravity(Gravity.CENTER);
					spinnersCI[position][index].setBackgroundColor(Color.parseColor("#E5E5E5"));
					
					final int finalIndex = index, positionRow = position, positionRealCol = j;
					
					spinnersCI[position][index].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
						{
							try 
					        { 
					           GridViewCallbacks context = (GridViewCallbacks)activity;
					           // Same call as in DIRTY. Slot 0 again throws on index -1, and the
					           // catch only logs it.
					           if (context != null) context.onSpinnerClick(spinnersCI[positionRow][finalIndex], spinnersCI[positionRow][finalIndex-1], entity.getName(), positionRealCol);
					        }
					        catch (Exception e) 
					        {
					            Log.v(null, e.getMessage());
					        }
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {}	
					});
					
					if(isSize)
		    			viewBase[position].addView(spinnersCI[position][index], new LinearLayout.LayoutParams(widthSizes[j], (int)(height * Resources.getSystem().getDisplayMetrics().density)));
		    		else
		    			viewBase[position].addView(spinnersCI[position][index], new LinearLayout.LayoutParams((int)(180 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));

		    	}
		    	
		    	if(index == -1)
		    	{
		    		if (indexDate == -1) 
			    	{
			    		edit[position][j] = new EditText(contexBase);
			    	    	
			    	    edit[position][j].setTextColor(Color.BLACK); // font color
			    		edit[position][j].setGravity(Gravity.LEFT);
			    		edit[position][j].setHint("...");
			    	    edit[position][j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize); // font size		    	    
			    	
			    		edit[position][j].setSingleLine();
			    		
			    		try {
			    		for (int s2b = 0 ; s2b < arrayNumEdit.length ; s2b++)
			    		{
			    			if(j==arrayNumEdit[s2b])
			    			edit[position][j].setInputType(InputType.TYPE_CLASS_NUMBER);
			    		}}catch (Exception error) {error.getStackTrace();}
			    		
			    		CellDrawable cellDrawable = new CellDrawable(Color.parseColor("#E5E5E5"),Color.parseColor("#E5E5E5"),Color.parseColor("#E5E5E5"),1,Color.BLACK, 0);
						edit[position][j].setBackgroundDrawable(cellDrawable);
						
						// Any failure while reading the stored value is swallowed, so the box
						// stays empty and shows its hint.
						try
						{
							edit[position][j].setText(values[position][findNumOfMethod(fillTableBase[j])]);
						}
						catch(Exception error)
						{
							
						}
			    		
			    		edit[position][j].setMinWidth((int)(180 * Resources.getSystem().getDisplayMetrics().density));
			    		
			    		if(isSize) 
		    				viewBase[position].addView(edit[position][j], new LinearLayout.LayoutParams(widthSizes[j], (int)(height * Resources.getSystem().getDisplayMetrics().density)));
		    			else
		    				viewBase[position].addView(edit[position][j], new LinearLayout.LayoutParams((int)(180 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));

			    	}
		    		else
		    		{
		    			datePicker[position][indexDate] = new JDate(activity);
		    			datePicker[position][indexDate].setGravity(Gravity.CENTER);
		    			datePicker[position][indexDate].setBackgroundColor(Color.parseColor("#E5E5E5"));
		    			datePicker[position][indexDate].setMinimumWidth((int)(180 * Resources.getSystem().getDisplayMetrics().density));
		    			datePicker[position][indexDate].clearFocus();
		    			// Unlike DIRTY, the picker text is always set from the stored value.
		    			datePicker[position][indexDate]._text.setText(values[position][findNumOfMethod(fillTableBase[j])]);

		    			if(isSize) 
		    				viewBase[position].addView(datePicker[position][indexDate], new LinearLayout.LayoutParams(widthSizes[j], (int)(height * Resources.getSystem().getDisplayMetrics().density)));
		    			else
		    				viewBase[position].addView(datePicker[position][indexDate], new LinearLayout.LayoutParams((int)(180 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
		    		
		    		}
		    	}

		    	// Same choice of child as in DIRTY; this branch also makes that child focusable in
		    	// touch mode before requesting focus.
		    	if (j == fillTableBase.length - 1)
		    	{
		    			viewBase[position].getChildAt(j).clearFocus(); 

		    			viewBase[position].getChildAt(j).setFocusable(true);
		    			viewBase[position].getChildAt(j).setFocusableInTouchMode(true);
		    			viewBase[position].getChildAt(j).requestFocus();
		    			viewBase[position].getChildAt(j).requestFocusFromTouch();
		    	}
		    }
		    
		    if(!enableButtons)
			{
				btnchange[position].setVisibility(View.GONE);
				btncancel[position].setVisibility(View.GONE);
			}
		}
		
		// Read-only view of a saved new row. Its edit button returns the row to NEW, and its
		// delete button marks it NULL, not DELETED.
		if (statesBase.get(Integer.toString(position)) == state.ISNEW)
		{
			viewBase[position].removeAllViews();
			
		    for(int j = 0 ; j < fillTableBase.length ; j++)
		    {
		    	int s,index = -1;
		    	
		    	if(isCI)
		    	{
		    		for(s = 0 ; s < cIsPosition.length ; s++)
			    	{
			    		if(j==cIsPosition[s]) index = s;
			    	}
		    	}
		    	
		    	txt[position][j] = new TextView(contexBase);		
		    	
		    	txt[position][j].setBackgroundColor(Color.TRANSPARENT);
				
		    	txt[position][j].setTextColor(Color.BLACK); // font color
				txt[position][j].setGravity(Gravity.CENTER);
		    	txt[position][j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize); // font size
		    	txt[position][j].setSingleLine();
		    	
		    	CellDrawable cellDrawable = new CellDrawable(Color.TRANSPARENT,Color.TRANSPARENT,Color.TRANSPARENT,1,Color.BLACK, 0);
				txt[position][j].setBackgroundDrawable(cellDrawable);
		    	
		    	if(index!=-1) 
		    	txt[position][j].setText(cIsArray.get(index).get(values[position][findNumOfMethod(fillTableBase[j])]));
		    	else
		    	txt[position][j].setText(values[position][findNumOfMethod(fillTableBase[j])]);
		    	
		    	txt[position][j].setMinWidth((int)(180 * Resources.getSystem().getDisplayMetrics().density));
		    }
			
			btnEdit[position] = new Button(contexBase);
			btnEdit[position].setText("ویرایش");
			btnEdit[position].setTextColor(Color.BLACK);
			btnEdit[position].setGravity(Gravity.CENTER);
			btnEdit[position].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			btnEdit[position].setMinWidth((int)(100 * Resources.getSystem().getDisplayMetrics().density));	
			btnEdit[position].setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	                statesBase.remove(Integer.toString(position));
	                statesBase.put(Integer.toString(position), state.NEW);
	                
	                getView(position, null, parent);
	            }			
			});		

			btnDelete[position] = new Button(contexBase);
			btnDelete[position].setText("حذف");
			btnDelete[position].setTextColor(Color.BLACK);
			btnDelete[position].setGravity(Gravity.CENTER);
			btnDelete[position].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			btnDelete[position].setMinWidth((int)(100 * Resources.getSystem().getDisplayMetrics().density));	
			btnDelete[position].setOnClickListener(new View.OnClickListener() 
			{
			    public void onClick(View v) 
			    {
			    	statesBase.remove(Integer.toString(position));
	    			statesBase.put(Integer.toString(position), state.NULL);
	    			
	    			getView(position, null, parent);
			    }
			});
		    
			if (!isRepetetive)
			{
				viewBase[position].addView(btnEdit[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
			    viewBase[position].addView(btnDelete[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));

			}
			else
			{
				objectGrid.buttonsLayout[position].removeAllViews();
				objectGrid.buttonsLayout[position].addView(btnEdit[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
			    objectGrid.buttonsLayout[position].addView(btnDelete[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
			}
			
			if(isSize) 
			{
		    	for(int j = 0 ; j < fillTableBase.length ; j++)
			    {
			    	viewBase[position].addView(txt[position][j], new LinearLayout.LayoutParams(widthSizes[j], (int)(height * Resources.getSystem().getDisplayMetrics().density)));
			    			
			    }
		    }
			else
			{
			    for(int j = 0 ; j < fillTableBase.length ; j++)
			    {
			    	viewBase[position].addView(txt[position][j], new LinearLayout.LayoutParams((int)(180 * Resources.getSystem().getDisplayMetrics().density), (int)(height * Resources.getSystem().getDisplayMetrics().density)));
			    			
			    }
			}
	
			if(!enableButtons)
			{
				btnEdit[position].setVisibility(View.GONE);
				btnDelete[position].setVisibility(View.GONE);
			}
		}
		
		// A collapsed row. Its text cells get no text, and every child, buttons included, is 0 dp
		// high, so the row takes no height. Its edit handler goes to DIRTY and its delete handler
		// to DELETED.
		if (statesBase.get(Integer.toString(position)) == state.NULL)
		{
			
			viewBase[position].removeAllViews();

			viewBase[position] = new LinearLayout(contexBase);
			viewBase[position].setOrientation(LinearLayout.HORIZONTAL);
			
		    for(int j = 0 ; j < fillTableBase.length ; j++)
		    {
		    	txt[position][j] = new TextView(contexBase);

		    	txt[position][j].setTextColor(Color.BLACK); // font colour
				txt[position][j].setGravity(Gravity.CENTER);
		    	txt[position][j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize); // font size
		    	
		    	CellDrawable cellDrawable = new CellDrawable(Color.TRANSPARENT,Color.TRANSPARENT,Color.TRANSPARENT,1,Color.BLACK, 0);
				txt[position][j].setBackgroundDrawable(cellDrawable);
		    	
		    	txt[position][j].setMinWidth((int)(180 * Resources.getSystem().getDisplayMetrics().density));
		    }
			
			btnEdit[position] = new Button(contexBase);
			btnEdit[position].setText("ویرایش");
			btnEdit[position].setTextColor(Color.BLACK);
			btnEdit[position].setGravity(Gravity.CENTER);
			btnEdit[position].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			btnEdit[position].setMinWidth((int)(100 * Resources.getSystem().getDisplayMetrics().density));	
			btnEdit[position].setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	                statesBase.remove(Integer.toString(position));
	                statesBase.put(Integer.toString(position), state.DIRTY);
	                
	                getView(position, null, parent);
	            }			
			});		

			btnDelete[position] = new Button(contexBase);
			btnDelete[position].setText("حذف");
			btnDelete[position].setTextColor(Color.BLACK);
			btnDelete[position].setGravity(Gravity.CENTER);
			btnDelete[position].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			btnDelete[position].setMinWidth((int)(100 * Resources.getSystem().getDisplayMetrics().density));	
			btnDelete[position].setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	                statesBase.put(Integer.toString(position), state.DELETED);
	                
	                getView(position, null, parent);
	                
	                notifyDataSetInvalidated();
	            }
			});		
		    
			if (!isRepetetive)
			{
				// 0 times the density is 0 pixels at any density, which is what collapses the row.
				viewBase[position].addView(btnEdit[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(0 * Resources.getSystem().getDisplayMetrics().density)));
			    viewBase[position].addView(btnDelete[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(0 * Resources.getSystem().getDisplayMetrics().density)));

			}
			else
			{
				objectGrid.buttonsLayout[position].removeAllViews();
				objectGrid.buttonsLayout[position].addView(btnEdit[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(0 * Resources.getSystem().getDisplayMetrics().density)));
			    objectGrid.buttonsLayout[position].addView(btnDelete[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(0 * Resources.getSystem().getDisplayMetrics().density)));
			}
			
			if(isSize) 
			{
		    	for(int j = 0 ; j < fillTableBase.length ; j++)
			    {
			    	viewBase[position].addView(txt[position][j], new LinearLayout.LayoutParams(widthSizes[j], (int)(0 * Resources.getSystem().getDisplayMetrics().density)));
			    			
			    }
		    }
			else
			{
			    for(int j = 0 ; j < fillTableBase.length ; j++)
			    {
			    	viewBase[position].addView(txt[position][j], new LinearLayout.LayoutParams((int)(180 * Resources.getSystem().getDisplayMetrics().density), (int)(0 * Resources.getSystem().getDisplayMetrics().density)));
			    }
			}
			
			if(!enableButtons)
			{
				btnEdit[position].setVisibility(View.GONE);
				btnDelete[position].setVisibility(View.GONE);
			}
		}
		
		// Also collapsed to zero height. Besides the row layout, the grid's buttonsLayout for this
		// row is emptied and its slot is given a new layout, which this method never adds to a
		// parent.
		if (statesBase.get(Integer.toString(position)) == state.DELETED)
		{
			
			viewBase[position].removeAllViews();

			viewBase[position] = new LinearLayout(contexBase);
			viewBase[position].setOrientation(LinearLayout.HORIZONTAL);
			
			objectGrid.buttonsLayout[position].removeAllViews();
			
			objectGrid.buttonsLayout[position] = new LinearLayout(contexBase);
			objectGrid.buttonsLayout[position].setOrientation(LinearLayout.HORIZONTAL);
			
		    for(int j = 0 ; j < fillTableBase.length ; j++)
		    {
		    	txt[position][j] = new TextView(contexBase);

		    	txt[position][j].setTextColor(Color.BLACK); // font colour
				txt[position][j].setGravity(Gravity.CENTER);
		    	txt[position][j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize); // font size
		    	
		    	CellDrawable cellDrawable = new CellDrawable(Color.TRANSPARENT,Color.TRANSPARENT,Color.TRANSPARENT,1,Color.BLACK, 0);
				txt[position][j].setBackgroundDrawable(cellDrawable);
		    }
			
			btnEdit[position] = new Button(contexBase);
			btnEdit[position].setText("ویرایش");
			btnEdit[position].setTextColor(Color.BLACK);
			btnEdit[position].setGravity(Gravity.CENTER);
			btnEdit[position].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			btnEdit[position].setMinWidth((int)(100 * Resources.getSystem().getDisplayMetrics().density));	
			btnEdit[position].setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	                statesBase.remove(Integer.toString(position));
	                statesBase.put(Integer.toString(position), state.DIRTY);
	                
	                getView(position, null, parent);
	            }			
			});		
	
			btnDelete[position] = new Button(contexBase);
			btnDelete[position].setText("حذف");
			btnDelete[position].setTextColor(Color.BLACK);
			btnDelete[position].setGravity(Gravity.CENTER);
			btnDelete[position].setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
			btnDelete[position].setMinWidth((int)(100 * Resources.getSystem().getDisplayMetrics().density));	
			btnDelete[position].setOnClickListener(new View.OnClickListener() 
			{
	            public void onClick(View v) 
	            {
	                statesBase.put(Integer.toString(position), state.DELETED);
	                
	                getView(position, null, parent);
	                
	                notifyDataSetInvalidated();
	            }
			});		
		    
			if (!isRepetetive)
			{
				viewBase[position].addView(btnEdit[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(0 * Resources.getSystem().getDisplayMetrics().density)));
			    viewBase[position].addView(btnDelete[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(0 * Resources.getSystem().getDisplayMetrics().density)));

			}
			else
			{
				objectGrid.buttonsLayout[position].removeAllViews();
				objectGrid.buttonsLayout[position].addView(btnEdit[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(0 * Resources.getSystem().getDisplayMetrics().density)));
			    objectGrid.buttonsLayout[position].addView(btnDelete[position], new LinearLayout.LayoutParams((int)(100 * Resources.getSystem().getDisplayMetrics().density), (int)(0 * Resources.getSystem().getDisplayMetrics().density)));
			}
			
			if(isSize) 
			{
		    	for(int j = 0 ; j < fillTableBase.length ; j++)
			    {
			    	viewBase[position].addView(txt[position][j], new LinearLayout.LayoutParams(widthSizes[j], (int)(0 * Resources.getSystem().getDisplayMetrics().density)));
			    			
			    }
		    }
			else
			{
			    for(int j = 0 ; j < fillTableBase.length ; j++)
			    {
			    	viewBase[position].addView(txt[position][j], new LinearLayout.LayoutParams((int)(180 * Resources.getSystem().getDisplayMetrics().density), (int)(0 * Resources.getSystem().getDisplayMetrics().density)));
			    }
			}
			
			if(!enableButtons)
			{
				btnEdit[position].setVisibility(View.GONE);
				btnDelete[position].setVisibility(View.GONE);
			}
		}
	    
		// The layout this call built or refilled. For a row in a state that matches no branch, it
		// is the unchanged layout from the last build.
		return viewBase[position];
	}

	
	/**
	 * Appends a blank object. It marks the next index NEW, builds an instance through entity's
	 * public no-argument constructor, calls each column setter with "" and adds the object to
	 * objects. The state is written before the object is built, so a failing constructor leaves a
	 * NEW mark with no object. Nothing here notifies the adapter of the new row.
	 */
	public void newItem()
	{
		try
		{
			statesBase.put(Integer.toString(getCount()), state.NEW);
			
			// Class.forName looks the class up by name with this class's loader, and
			// getConstructor needs a public no-argument constructor.
			Class<?> clazz = Class.forName(entity.getName()); //entity Class
			Constructor<?> ctor = clazz.getConstructor();
			Object object = ctor.newInstance();
			
			for ( int j = 0; j < fillTableBase.length ; j++)
            {
                for (Method method: methods)
                {
                	if(method.getName().equals("set" + fillTableBase[j]))
                	{
                		try 
                		{
                			// A setter that does not take a String throws here; only the trace is
                			// printed, and that property keeps its constructor value.
                			method.invoke(object, "");
                		} 
                		catch (Exception e)
                		{
                			e.printStackTrace();
                		}
                	}
                }          
            }
			
			
			objects.add(object);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Implemented by the activity in the activity field. onSpinnerClick gets a lookup spinner, the
	 * spinner of the previous lookup slot in the same row, entity's class name and the column
	 * index. onItemClick gets two packed getter values of a long-clicked row.
	 */
	public interface GridViewCallbacks {
		public void onSpinnerClick (Spinner spinnerBase, Spinner spinnerParrentBase, String entityName, int columnNumber);
	    public void onItemClick(String TableNo, String Date);
	}
	
}
