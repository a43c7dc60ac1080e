/*
 * Renders a list of AppsArticle items as tag buttons in rows that wrap to the screen width,
 * optionally followed by a free-text EditText, and tracks the chosen tags in two parallel lists of
 * ids and names. setDataSource copies the items and runs initDataSource, which removes the old
 * views, builds new ones, clears the selection and repaints. A click on a tag toggles it, subject
 * to limit and isAllowMulti, repaints every button and tells the listener. getResult and
 * getResultStr join the selection in data-source order, falling back to the typed text.
 * showInputEdit and unClick are read only while rendering, so they must be set before
 * setDataSource.
 */
package apps.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsLog;
import apps.utility.AppsPxUtil;
import apps.vo.AppsArticle;

import com.qualador.shell.qualador.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CMChooseTagView extends LinearLayout {
	
	private Context context;
	/**
	 * Screen width in pixels, read once in initView; renderUI uses it as the point at which a row
	 * wraps.
	 */
	private int windowWidth = 0;
	
	/**
	 * Clicks add and remove an id and its name together, and getResultStr reads both lists at the
	 * same index, so the two lists are expected to stay the same length and order.
	 */
	private List<String> selectedIdArray = new ArrayList<String>();
	private List<String> selectedStrArray = new ArrayList<String>();
	private List<AppsArticle> tagDataSource = new ArrayList<AppsArticle>();
	/**
	 * Holds the inflated tag views plus the optional EditText, in layout order; buttons holds only
	 * the tag Buttons, for restyling.
	 */
	private List<View> tagViews = new ArrayList<View>();
	private List<Button> buttons = new ArrayList<Button>();
	private EditText inputEditText = null;
	private int selectedBg = R.drawable.apps_base_choose_tag_view_bg_white_border_shape_selected;
	private int unselectedBg = R.drawable.apps_base_choose_tag_view_bg_white_border_shape_unselected;
	private boolean isAllowMulti = false;
	private boolean showInputEdit = false;
	private boolean willShowAll = false;
	/**
	 * When above 1 this is the most tags that may be chosen. A value of 1 makes a new click
	 * replace the current choice instead of being refused, and 0 or less refuses every click.
	 */
	private int limit =  1  ;
	private String placeHolder = "";
	private String inputText = "";
	private CMChooseTagViewListener listener;
	/**
	 * When true, renderUI attaches no click listener, so the tags are display-only.
	 */
	private boolean unClick = false;
	/**
	 * When true, refreshAllSelected paints every button as selected, whatever is in the selection
	 * lists.
	 */
	private boolean showSelected = false;
	public CMChooseTagView(Context context) {
		super(context);
		initView(context);
	}
	public CMChooseTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public CMChooseTagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	public void setIsAllowMulti(boolean isAllowMulti) {
		this.isAllowMulti = isAllowMulti;
	}
	public void setWillShowAll(boolean willShowAll) {
		this.willShowAll = willShowAll;
	}
	public void setShowInputEdit(boolean showInputEdit) {
		this.showInputEdit = showInputEdit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	/**
	 * The hint reaches a live EditText at once; otherwise it is only stored and applied when
	 * renderUI next builds the field.
	 */
	public void setInputPlaceHolder(String placeholder){
		this.placeHolder=placeholder;
		if(showInputEdit && inputEditText!=null){
			inputEditText.setHint(placeholder);
		}
	}
	/**
	 * Stored only; the text reaches the field when renderUI creates the EditText.
	 */
	public void setInputText(String inputText){
		this.inputText=inputText;
	}
	/**
	 * Each constructor calls this, so windowWidth is fixed at the screen width when the view is
	 * built.
	 */
	public void initView(Context context){
		setOrientation(LinearLayout.VERTICAL);
		this.context = context;
		windowWidth = AppsCommonUtil.getScreenWidth(context);
		
	}
	/**
	 * The items are copied, so later changes to the caller's list are not seen. The rebuild also
	 * empties the selection, so setSelectedDataSource must come after this call.
	 */
	public void setDataSource(List<AppsArticle> dataSource){
		this.tagDataSource.clear();
		this.tagDataSource.addAll(dataSource);
		initDataSource();
	}
	public int getTotalCount(){
		return selectedIdArray.size();
	}
	/**
	 * A null id array is allowed but the name array is read without a null check, so it must not
	 * be null. refreshAllSelected matches by name, so the names alone decide which buttons are
	 * highlighted.
	 */
	public void setSelectedDataSource(String[] selectedIdArray,String[] selectedStrArray){
		
		this.selectedIdArray.clear();
		this.selectedStrArray.clear();
		if(selectedIdArray != null){
			for (int i = 0; i < selectedIdArray.length; i++) {
				this.selectedIdArray.add(selectedIdArray[i]);			
			}
		}
		for (int i = 0; i < selectedStrArray.length; i++) {
			this.selectedStrArray.add(selectedStrArray[i]);			
		}
		AppsLog.e("=======||||=====",this.selectedIdArray+"    "+this.selectedStrArray);
		refreshAllSelected();
		
	}
	/**
	 * Each tag view is first taken out of its row layout, and then removeAllViews drops the row
	 * layouts themselves; inputEditText is cleared so getResult stops reading an old field.
	 */
	public void clearViews(){
		for (int i = 0; i < this.tagViews.size(); i++) {
			View view = this.tagViews.get(i);
			ViewGroup parentView = (ViewGroup) view.getParent();
			parentView.removeView(view);
		}
		buttons.clear();
		tagViews.clear();
		inputEditText = null;
		removeAllViews();
		
	}
	/**
	 * The order matters: the old views go first, renderUI refills buttons, and
	 * clearAllSelectedButAll and refreshAllSelected then work on the new buttons.
	 */
	public void initDataSource()
	{ 
		clearViews();
		renderUI();
		clearAllSelectedButAll();
		refreshAllSelected();
		
	}
	public void renderUI()
	{
		for (int i = 0; i < this.tagDataSource.size(); i++) {
			
			AppsArticle article = this.tagDataSource.get(i);
			String nameStr = article.getName();
			if (AppsCommonUtil.stringIsEmpty(nameStr)) {
				nameStr = article.getName();
			}
			final String name = nameStr;
			final String id = article.getId();
			LayoutInflater inflater = LayoutInflater.from(context);
			// It is inflated with no parent; its LayoutParams are set when the layout pass adds it
			// to a row.
			View view = inflater.inflate(R.layout.view_base_search_tag, null);
			view.setTag(article);
			
			final Button tagButton = view.findViewById(R.id.tagButton);
			// The button carries the article id as its tag, and the final id and name are captured
			// so each listener acts on its own article.
			tagButton.setTag(id);
			tagButton.setText(name);
			OnClickListener clickListener =  new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(inputEditText!=null){
					}
					// A tag that is already chosen is deselected: the first matching id and name
					// are removed and the deselect callback fires.
					if(selectedIdArray.contains(id)){
							selectedIdArray.remove(id);
							selectedStrArray.remove(name);
							refreshAllSelected();
							if(listener!=null)
								listener.tagViewDidUnClick(CMChooseTagView.this);
					}else{
						// For example, with limit 3 and isAllowMulti true, a fourth click finds
						// size 3 >= 3, fires tagViewDidOutOfBounds and returns with nothing
						// changed.
						if(limit == 1){
							selectedIdArray.clear();
							selectedStrArray.clear();
						}else{
							AppsLog.e("-=-=-=-=-=",""+selectedIdArray.size()+" >= "+limit);
							if ( selectedIdArray.size() >= limit ){
								
								if(listener!=null)
									listener.tagViewDidOutOfBounds(CMChooseTagView.this);
								return ;	
							}
							
						}
						// In single-select mode the lists are emptied before each add. Because of
						// this, a limit above 1 only ever sees one item.
						if(!isAllowMulti){
							clearAllSelectedButAll();
						}
					    
						selectedIdArray.add(id);
						selectedStrArray.add(name);
						refreshAllSelected();
						if(listener!=null)
							listener.tagViewDidClick(CMChooseTagView.this);
					}
					
				}
			} ;
			if (!unClick)
			{
				tagButton.setOnClickListener(clickListener);
			}
			buttons.add(tagButton);
			tagViews.add(view);
			
			
			// The EditText is added only while handling the last article, so an empty data source
			// gives no input field even when showInputEdit is true.
			if(i == this.tagDataSource.size() - 1){
				if(showInputEdit){
					inputEditText = new EditText(context);
					inputEditText.setBackgroundResource(unselectedBg);
					inputEditText.setTextColor(context.getResources().getColor(R.color.white));
					inputEditText.setHintTextColor(context.getResources().getColor(R.color.white));
					inputEditText.setTextSize(14);
					inputEditText.setSingleLine();
					inputEditText.setHint(placeHolder);
					inputEditText.setPadding(AppsPxUtil.dip2px(context, 10), 0, AppsPxUtil.dip2px(context, 10), 0);
					tagViews.add(inputEditText);
					inputEditText.setText(inputText);
					// Preset text starts the field in the selected style, and an empty field
					// starts unselected.
					if(AppsCommonUtil.stringIsEmpty(inputText))
					{
						inputEditText.setBackgroundResource(unselectedBg);
						inputEditText.setTextColor(context.getResources().getColor(R.color.white));
						inputEditText.setHintTextColor(context.getResources().getColor(R.color.white));
					}else{
						inputEditText.setBackgroundResource(selectedBg);
						inputEditText.setTextColor(context.getResources().getColor(R.color.white));
						inputEditText.setHintTextColor(context.getResources().getColor(R.color.white));
					}
					// The field looks selected while it has focus. When focus leaves, it keeps
					// that look only if it holds text.
					inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
						
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if(hasFocus){
								inputEditText.setBackgroundResource(selectedBg);
								inputEditText.setTextColor(context.getResources().getColor(R.color.white));
								inputEditText.setHintTextColor(context.getResources().getColor(R.color.white));
							}else{
								String text = inputEditText.getText().toString();
								if(AppsCommonUtil.stringIsEmpty(text)){
									inputEditText.setBackgroundResource(unselectedBg);
									inputEditText.setTextColor(context.getResources().getColor(R.color.white));
									inputEditText.setHintTextColor(context.getResources().getColor(R.color.white));
								}else{
									inputEditText.setBackgroundResource(selectedBg);
									inputEditText.setTextColor(context.getResources().getColor(R.color.white));
									inputEditText.setHintTextColor(context.getResources().getColor(R.color.white));
									
								}
								
								
							}
						}
					});
					inputEditText.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							
						}
						
						// Any edit, including deleting the last character, paints the field as
						// selected; only losing focus with empty text reverts it.
						@Override
						public void afterTextChanged(Editable s) {
							inputEditText.setBackgroundResource(selectedBg);
							inputEditText.setTextColor(context.getResources().getColor(R.color.white));
							inputEditText.setHintTextColor(context.getResources().getColor(R.color.white));
							
						}
					});
				}
			}
		}
		
		
		
		// The layout pass places items left to right and starts a new row when the next one would
		// not fit. Each item costs 15 dp of padding on each side, a 10 dp gap and its measured
		// text width; the button's real padding is not read. For example, if these convert to 15,
		// 15 and 10 px, windowWidth is 360 and each text is 100 px wide, each item costs 140. The
		// first item gives 140 + 20 < 360, the second 280 + 20 < 360, and the third 420 + 20 >=
		// 360 starts a new row.
		int paddingLeft = AppsPxUtil.dip2px(context, 15);
		int paddingRight = AppsPxUtil.dip2px(context, 15);
			
		int advance = AppsPxUtil.dip2px(context, 10);
		int originX = 0;
		LinearLayout currentLayout = appendALayout();
		for (int i = 0; i < tagViews.size() ; i++) {
			View view = tagViews.get(i);
			int layoutParamsHeight = LayoutParams.WRAP_CONTENT;
			
			String name = "";
			
			Paint paint = null;
			// The input field is measured by its hint text, not its content, and gets a fixed
			// height of 30 dp.
			if(view instanceof EditText){
				EditText inputEditText = (EditText)view;
				name = inputEditText.getHint().toString();
				paint = inputEditText.getPaint();
				layoutParamsHeight = AppsPxUtil.dip2px(context, 30);
			}else{
				Button tagButton = view.findViewById(R.id.tagButton);
				name = tagButton.getText().toString();
				paint = tagButton.getPaint();
			}
			
			int width = (int)paint.measureText(name);
			boolean isOutOfLimit = false;

			int maxX = originX + (paddingLeft * 1 + paddingRight * 1) + advance + width;
			if (maxX + 2 * advance < windowWidth) {
				isOutOfLimit = false;
			} else {
				isOutOfLimit = true;
			}
			//如果会超出最大范围，则新起一个Layout
			if (isOutOfLimit) {
				currentLayout = appendALayout();
				
				// On a new row the running x restarts and counts this item as the row's first.
				originX = 0;
				originX +=(paddingLeft * 1 + paddingRight * 1) + advance + width;
			} else {
				originX += (paddingLeft * 1 + paddingRight * 1) + advance + width;
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,layoutParamsHeight);
			// Every item, including the first in a row, gets the advance as its left margin.
			params.leftMargin = advance;
			currentLayout.removeView(view);
			currentLayout.addView(view, params);
		}
	}
	/**
	 * Adds a new horizontal row below the previous ones, with a 10 dp top margin; this view is
	 * vertical, so the rows stack.
	 */
	public LinearLayout appendALayout() {
		LinearLayout currentLayout = new LinearLayout(context);
		currentLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = AppsPxUtil.dip2px(context, 10);
		addView(currentLayout, params);
		return currentLayout;
	}
	/**
	 * Empties both lists and resets backgrounds but leaves text colours as they are.
	 * initDataSource follows it with refreshAllSelected, which sets the colours.
	 */
	public void clearAllSelectedButAll()
	{
		selectedIdArray.clear();
		selectedStrArray.clear();
		for (int i = 0; i < this.buttons.size(); i++) {
			Button button = buttons.get(i);
			button.setBackgroundResource(unselectedBg);
		}
	}
	/**
	 * Like clearAllSelectedButAll, but it also restores the unselected text colour, so the buttons
	 * look right with no repaint.
	 */
	public void clearAllSelected()
	{
		selectedIdArray.clear();
		selectedStrArray.clear();
		for (int i = 0; i < this.buttons.size(); i++) {
			Button button = buttons.get(i);
			button.setBackgroundResource(unselectedBg);
			button.setTextColor(context.getResources().getColor(R.color.color_tag_text));
		}
	}
	/**
	 * A button counts as selected when its trimmed text equals a name in selectedStrArray; ids are
	 * not compared, so two tags with the same name light up together.
	 */
	public void refreshAllSelected()
	{		
		for (int i = 0; i < this.buttons.size(); i++) {
			Button button = buttons.get(i);
			String tag = (String)button.getTag();
			String tagText = button.getText().toString().trim();
			boolean selected = false;
			if(!showSelected){
				for (int j = 0; j < selectedStrArray.size(); j++) {
					String name = selectedStrArray.get(j);
				    if (AppsCommonUtil.isEqual(tagText, name))
				    {
					    selected = true;
					    break;
				    }
				    
				}
				if(selected){
					button.setBackgroundResource(selectedBg);
					button.setTextColor(context.getResources().getColor(R.color.white));
				}else{
					button.setBackgroundResource(unselectedBg);
					button.setTextColor(context.getResources().getColor(R.color.color_tag_text));
				}
			}else{
				button.setBackgroundResource(selectedBg);
				button.setTextColor(context.getResources().getColor(R.color.white));
				
			}
		}
	}
	public void setUnClick(boolean unClick) {
		this.unClick = unClick;
	}
	public void setShowSelected(boolean showSelected) {
		this.showSelected = showSelected;
	}
	/**
	 * If an input field exists and no tag is chosen, the raw typed text is returned; otherwise the
	 * typed text is ignored. Ids are joined in data-source order, not click order. For example,
	 * data ids a, b, c with selection [c, a] give "a,c".
	 */
	public String getResult(){		
		String result = "";
		if(inputEditText != null && selectedIdArray.size() == 0){
			result = inputEditText.getText().toString();
		}else{
			
			for (int j = 0; j < tagDataSource.size();j++) {
				AppsArticle article = tagDataSource.get(j);
				String aId = article.getId();
				for (int i = 0; i < selectedIdArray.size(); i++) {
					String id = selectedIdArray.get(i);
					if(AppsCommonUtil.isEqual(aId, id)){
						if(AppsCommonUtil.stringIsEmpty(result)){
							result = id;
						}else{
							result = result + "," + id;
						}
					}
				}
			}
		}
	
		
		return result;
	}
	/**
	 * The fallback here depends on the name list, and it returns the typed text unchanged.
	 * Otherwise chosen names are joined in data-source order, and any typed text is appended with
	 * its spaces turned into commas. For example, the chosen name Red and the input "big blue"
	 * give "Red,big,blue".
	 */
	public String getResultStr(){
		String result=  "";
		if(inputEditText != null && selectedStrArray.size() == 0){
			result = inputEditText.getText().toString();
		}else{
			
			for (int j = 0; j < tagDataSource.size();j++) {
				AppsArticle article = tagDataSource.get(j);
				String aId = article.getId();
				for (int i = 0; i < selectedIdArray.size(); i++) {
					String id = selectedIdArray.get(i);
					String columnName = selectedStrArray.get(i);
					if(AppsCommonUtil.isEqual(aId, id)){
						if(AppsCommonUtil.stringIsEmpty(result)){
							result = columnName;
						}else{
							result = result + "," + columnName;
						}
					}
				}
			}
		  if(inputEditText != null){
			  String inputText = inputEditText.getText().toString();
			  if(!AppsCommonUtil.stringIsEmpty(inputText)){
				  inputText = inputText.replaceAll(" ", ",");
				  if(AppsCommonUtil.stringIsEmpty(result)){
					  result = inputText;
					}else{
						result = result + "," + inputText;
					}
			  }
		  }
		}
		return result;
	}
	public void hiddeKeyboard()
	{
		// The keyboard is hidden only when the input field is both enabled and built.
		if(showInputEdit && inputEditText != null){
			AppsCommonUtil.hideKeyboard(context, inputEditText.getApplicationWindowToken());
		}
	}
	/**
	 * tagViewDidOutOfBounds fires when a click is refused by the limit, tagViewDidClick after a
	 * tag is added, and tagViewDidUnClick after one is removed.
	 */
	public interface  CMChooseTagViewListener{
		public void tagViewDidOutOfBounds(CMChooseTagView tagView);
		public void tagViewDidClick(CMChooseTagView tagView);
		public void tagViewDidUnClick(CMChooseTagView tagView);
	}
	public void setListener(CMChooseTagViewListener listener) {
		this.listener = listener;
	}
}
