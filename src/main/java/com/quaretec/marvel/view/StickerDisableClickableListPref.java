/*
 * A list preference for picking a sticker skin. Its dialog lists only the skins the user may use
 * and writes the pick straight to the "marvel_settings" file under "sticker_skins". The
 * constructor reads the subscription and sticker-pack unlock state, and prefixes the title with
 * "(New) " for non-subscribers whose last unlocked item types include a sticker. Building the
 * dialog runs in a fixed order: optionally swap in the free list, filter the entries, find the
 * stored skin's index, then hand an adapter of radio-button rows to the builder. While
 * touchEnabled is false the row is greyed out, and a click opens the store unless the pack is
 * unlocked.
 */
package com.quaretec.marvel.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvavo.livewallpaper.service.SyvavoContext;
import com.google.analytics.tracking.android.EasyTracker;
import com.quaretec.marvel.R;
import com.quaretec.marvel.activity.MarvelStore;
import com.quaretec.marvel.unlock.UnlockAdapter;
import com.quaretec.marvel.unlock.UnlockController;

import java.util.ArrayList;
import java.util.Iterator;

public class StickerDisableClickableListPref extends ListPreference {
	/**
	 * Starts false; it gates both the enabled look of the row in onBindView and whether onClick
	 * opens the dialog.
	 */
	protected boolean touchEnabled = false;
	/**
	 * Index into the filtered entryValues of the stored skin. selectCurrentSkin does not reset it
	 * when nothing matches, so it then keeps its earlier value (0 at first).
	 */
	protected int selectedIndex=0;
	boolean allUnlocked = false;
	boolean packUnlocked = false;
	boolean hasNewSticker = false;
	Context context;
	CharSequence[] entries;
	CharSequence[] entryValues;
	/**
	 * Every button made by CustomHolder is appended here; the check listeners walk this list to
	 * uncheck every button but the one just checked.
	 */
	ArrayList radioButtons;
	private CustomListPreferenceAdapter adapter;
	LayoutInflater inflater;
	SharedPreferences settings;
	/**
	 * One editor shared by all check listeners; each pick commits it at once.
	 */
	SharedPreferences.Editor settingsEditor;
	
	public StickerDisableClickableListPref(Context context, AttributeSet attrs){
	    super(context, attrs);
	    
	    this.context = context;
	    this.inflater = LayoutInflater.from(this.context);
	    radioButtons =  new ArrayList();
	    settings = context.getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);
		
	    settingsEditor = settings.edit();
	    
	    allUnlocked = UnlockAdapter.isSubscribed(context);
	    
	    
	    // The pack counts as unlocked when either the paid or the free product id for sticker pack
	    // 1 is unlocked.
	    packUnlocked = UnlockAdapter.isUnlocked(getContext(),getContext().getResources().getString(R.string.product_id_sticker_pack_1)) 
	    		||
	    		UnlockAdapter.isUnlocked(getContext(),getContext().getResources().getString(R.string.product_id_sticker_pack_1_free));
	    
	    hasNewSticker = UnlockController.getLastUnlockedItemTypes(context).contains("sticker");
	    
	    if(!allUnlocked)
	    	if(hasNewSticker)
	    	setTitle("(New) " + getTitle());
	    
	    
	    
	}
	
	
	
	@Override
	protected void onBindView(View arg0) {
	    super.onBindView(arg0);
	    // The row is enabled only when the preference itself is enabled and touch is on; otherwise
	    // the whole view tree is greyed out.
	    setTreeEnabled(arg0, isEnabled() && touchEnabled);
	}

	/**
	 * Depth-first: sets the flag on this view, then recurses into each child of a ViewGroup.
	 */
	protected void setTreeEnabled(View view, boolean enabled) {
	    view.setEnabled(enabled);
	    if (view instanceof ViewGroup) {
	        ViewGroup group = (ViewGroup)view;
	        for (int i = 0; i < group.getChildCount(); i++) {
	            setTreeEnabled(group.getChildAt(i), enabled);
	        }
	    }
	}

	public void setTouchEnabled(boolean touchEnabled){
	    this.touchEnabled = touchEnabled;
	    // notifyChanged makes the list bind the row again, so onBindView applies the new flag.
	    notifyChanged();
	}


	/**
	 * The order matters: entries must be replaced before they are snapshotted, and filterItems
	 * must run before selectCurrentSkin because the index refers to the filtered array. The
	 * adapter is made last because it reads both. The builder's click listener does nothing;
	 * saving happens in the radio button listeners.
	 */
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
	{
	  	  
	    super.onPrepareDialogBuilder(builder);

	    allUnlocked = UnlockAdapter.isSubscribed(getContext());

	    packUnlocked = UnlockAdapter.isUnlocked(getContext(),getContext().getResources().getString(R.string.product_id_sticker_pack_1)) 
	    		||
	    		UnlockAdapter.isUnlocked(getContext(),getContext().getResources().getString(R.string.product_id_sticker_pack_1_free));
	    
	    
	    
	    // Non-subscribers see only the free skin list, with "spiderman_sticker1" as the default
	    // value.
	    if(!allUnlocked){
	    	setEntries(R.array.sticker_skins_free_list);
	    	setEntryValues(R.array.sticker_skins_free_values);
		    setDefaultValue("spiderman_sticker1");
	    }
	    	
	    // Snapshots into fields that filterItems then overwrites; the base class keeps its own
	    // unfiltered arrays.
	    entries = getEntries();
	    entryValues = getEntryValues();


	    	    
	    filterItems();
	    
	    selectCurrentSkin();
	    
	    
	    adapter = new CustomListPreferenceAdapter(context);
	    
	    builder.setAdapter(adapter, new DialogInterface.OnClickListener(){
	    	public void onClick(DialogInterface dialog, int which){
	            
	        }
	    });
	}
	


	/**
	 * An item is kept when the user is subscribed, the pack is unlocked, or that item's value is
	 * unlocked on its own. Example: three free entries, no pack, only the second unlocked: both
	 * arrays shrink to length 1 and that entry moves to index 0. The casts require each entry to
	 * be a String.
	 */
	private void filterItems() {
	    ArrayList newEntries = new ArrayList();
	    ArrayList newEntryValues = new ArrayList();
	    allUnlocked = UnlockAdapter.isSubscribed(getContext());
	    packUnlocked = UnlockAdapter.isUnlocked(getContext(),getContext().getResources().getString(R.string.product_id_sticker_pack_1)) 
	    		||
	    		UnlockAdapter.isUnlocked(getContext(),getContext().getResources().getString(R.string.product_id_sticker_pack_1_free));	    
	    
	    
		for(int i=0;i<entryValues.length;i++){
			
			if(allUnlocked || packUnlocked || UnlockController.isItemUnlocked(getContext(), entryValues[i].toString()))
			{
				System.out.println("VVV ADDING ITEM: " + entries[i]);	
				newEntries.add((String)entries[i]);
				newEntryValues.add((String)entryValues[i]); 
			}
		}
		
		this.entries =  (CharSequence[]) newEntries.toArray(new CharSequence[newEntries.size()]);
		this.entryValues =  (CharSequence[]) newEntryValues.toArray(new CharSequence[newEntryValues.size()]);


	}
	
	private void selectCurrentSkin() {
		
		SharedPreferences sharedPreferences = getContext().getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);
		// Falls back to "ironman_sticker1" when no skin is stored. The match ignores case, and the
		// last matching index wins.
		String skin = sharedPreferences.getString("sticker_skins","ironman_sticker1");
		for(int i=0;i<entryValues.length;i++){
			if(skin.equalsIgnoreCase(entryValues[i].toString()))
				selectedIndex = i;
		}
		
	}
	
	

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Broadcasts on every dismissal, including the one that follows a pick, so receivers can
		// react to a possibly changed "sticker_skins" value.
		context.sendBroadcast(new Intent("com.syvavo.event.preferences"));
		super.onDismiss(dialog);
	}




	@Override
	protected void onClick() {
		SharedPreferences sharedPreferences = getContext().getSharedPreferences("marvel_settings", Context.MODE_PRIVATE);		 
		// With touch on, the normal dialog opens. With touch off and the pack already unlocked, a
		// click does nothing.
		if (touchEnabled) {
			super.onClick();
		} else if(!touchEnabled && !packUnlocked){
			EasyTracker easyTracker = (EasyTracker) SyvavoContext.createService(getContext(), "analytic");
			// Logs the purchase launch as an analytics event.
			EasyTracker.getTracker().sendEvent("SETTINGS_INTERACTION", "Sticker Skins Purchase Settings", "sticker skins purchase launch", Long.valueOf(0L));
			
			// Sets the static preselectedProductId to the free pack's id before the store starts.
			MarvelStore.preselectedProductId = getContext().getResources().getString(R.string.product_id_sticker_pack_1_free);
			Intent intent = new Intent(getContext(), MarvelStore.class);
			// FLAG_ACTIVITY_NEW_TASK lets the activity be started from a Context that is not an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
			
		}

	}
	
	/**
	 * Count and items both come from the filtered arrays, which filterItems keeps the same length.
	 */
	class CustomListPreferenceAdapter extends BaseAdapter {
	 
	    public CustomListPreferenceAdapter(Context context) {
	    }

	    @Override
	    public int getCount() {
	        return entryValues.length;
	    }

	    @Override
	    public Object getItem(int position) {
	        return entries[position];
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {

	    	// A new row is inflated on every call, with no convertView reuse. Each call therefore
	    	// creates a new CustomHolder that appends one more button to radioButtons.
	    	View row = inflater.inflate(R.layout.menu_set_wallpaper_item, parent, false);
	        CustomHolder holder = new CustomHolder(row, (String) getItem(position), position);
	    	RadioButton b = holder.radioButton;
	    	// The check state is set before the listener is attached, so drawing a row never saves
	    	// a pick.
	    	b.setChecked(selectedIndex == position);	
		    	 // This listener replaces the one CustomHolder set. It uses the captured position,
		    	 // not the button id.
		    	 b.setOnCheckedChangeListener(new OnCheckedChangeListener()
					    {
					       public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					       {
				                // Unchecking the other buttons calls their listeners with false,
				                // which they ignore. Then the value is committed and the dialog is
				                // closed.
				                if (isChecked)/*compare the view with your list and uncheck*/
				                {
				                    Iterator<RadioButton> radioButtons = StickerDisableClickableListPref.this.radioButtons.iterator();
				                    while(radioButtons.hasNext())
				                    {
				                        RadioButton x = radioButtons.next();
				                        if(x!=buttonView)
				                            x.setChecked(false);
				                    }


				                    String skinName = (String) entryValues[position];
				                    settingsEditor.putString("sticker_skins", skinName).commit();
				                    getDialog().dismiss();
				                }
					    }
					 });
	    	
	      holder.title.setText(holder.skinName);
	      

	      return row;
	    }

	}
	
	/**
	 * Wires one row: it finds its title and radio button, registers the button, and sets its first
	 * check state and listener.
	 */
	class CustomHolder{
	    String skinName = null;
	    TextView title = null;
	    RadioButton radioButton = null;

	    CustomHolder(View view, String skinName, final int position) {
	    	title = (TextView)view.findViewById(R.id.title);
	    	radioButton = (RadioButton)view.findViewById(R.id.radiobutton_add_item_to_grid);
	    	// The button's id is replaced by its position, so the listener below can recover the
	    	// index from buttonView.getId().
	    	radioButton.setId(position);
	        this.skinName = skinName;
	        title.setText(skinName);
	        radioButtons.add(radioButton);
    		radioButton.setChecked(position == selectedIndex);	
	        

	    	radioButton.setOnCheckedChangeListener(new OnCheckedChangeListener()
		    {
		       public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		       {
	                if (isChecked)/*compare the view with your list and uncheck*/
	                {
	                    Iterator<RadioButton> radioButtons = StickerDisableClickableListPref.this.radioButtons.iterator();
	                    while(radioButtons.hasNext())
	                    {
	                        RadioButton x = radioButtons.next();
	                        if(x!=buttonView)
	                            x.setChecked(false);
	                    }

	                    int position = buttonView.getId();
	                    String skinName = (String) entryValues[position];
	                    settingsEditor.putString("sticker_skins", skinName).commit();
	                    getDialog().dismiss();
	                }
		    }
		 });
	    		    
	    }
	}



}
