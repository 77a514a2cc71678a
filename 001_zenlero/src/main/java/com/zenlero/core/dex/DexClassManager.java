/*
 * Classifies the types of a parsed Dex. The constructor finds the type indices of java.lang.Object
 * and Activity. It gathers every type reachable below Activity or below one of the listed library
 * activity bases through the dex's class definitions. It also maps the integer values of R$layout
 * static fields to "R.layout.name" strings. Subtype queries follow the dex's class_defs, and for
 * types not defined there they fall back to a fixed table of Android library supertypes, returning
 * TRUE, FALSE or UNKNOWN. The constructor fills the activity set and the layout map. getDirectSub,
 * getSub and isSubclass rescan the class definitions on every call.
 */
package com.zenlero.core.dex;

import com.zenlero.core.dex.item.ClassDataItem;
import com.zenlero.core.dex.item.ClassDefItem;
import com.zenlero.core.dex.item.EncodedArrayItem;
import com.zenlero.core.dex.item.StringDataItem;
import com.zenlero.core.dex.item.TypeList;
import com.zenlero.core.dex.item.format.EncodedField;
import com.zenlero.core.dex.item.format.EncodedValue;
import com.zenlero.core.dex.item.format.TypeItem;
import com.zenlero.core.dex.item.format.UbyteArray;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class DexClassManager {
	/**
	 * These are the three results of isSubclass and isSubclass_library. UNKNOWN means the chain
	 * reached a type that is neither defined in the dex nor listed in LIBRARY_CLASS_HIERARCHY.
	 */
	public final static int FALSE = 0;
	public final static int TRUE = 1;
	public final static int UNKNOWN = 2;
	
	/**
	 * An app class that extends, say, ListActivity has ListActivity as its superclass index, and
	 * ListActivity has no class_def in the dex. getSub on Activity therefore never reaches that
	 * class, so each of these bases is used as its own starting point.
	 */
	private final static List<String> LIBRARY_ACTIVITY_CLASSES = new ArrayList<String>();
	/**
	 * Maps a library type descriptor to its direct superclass and interfaces. isSubclass_library
	 * uses it for types that have no class_def in the dex. A type missing from it yields UNKNOWN.
	 */
	private final static Map<String, String[]> LIBRARY_CLASS_HIERARCHY = new HashMap<String, String[]>();
	
	static {
		LIBRARY_ACTIVITY_CLASSES.add("Landroid/accounts/AccountAuthenticatorActivity;");
		LIBRARY_ACTIVITY_CLASSES.add("Landroid/app/ActivityGroup;");
		LIBRARY_ACTIVITY_CLASSES.add("Landroid/app/AliasActivity;");
		LIBRARY_ACTIVITY_CLASSES.add("Landroid/app/ExpandableListActivity;");
		LIBRARY_ACTIVITY_CLASSES.add("Landroid/support/v4/app/FragmentActivity;");
		LIBRARY_ACTIVITY_CLASSES.add("Landroid/app/ListActivity;");
		LIBRARY_ACTIVITY_CLASSES.add("Landroid/app/NativeActivity;");
		LIBRARY_ACTIVITY_CLASSES.add("Landroid/app/LauncherActivity;");
		LIBRARY_ACTIVITY_CLASSES.add("Landroid/preference/PreferenceActivity;");
		LIBRARY_ACTIVITY_CLASSES.add("Landroid/app/TabActivity;");
		LIBRARY_ACTIVITY_CLASSES.add("Lcom/google/android/maps/MapActivity;");
		
		LIBRARY_CLASS_HIERARCHY.put("Landroid/content/Context;", new String[] {"Ljava/lang/Object;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/content/ContextWrapper;", new String[] {"Landroid/content/Context;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/view/ContextThemeWrapper;", new String[] {"Landroid/content/ContextWrapper;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/content/ComponentCallbacks;", new String[] {"Ljava/lang/Object;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/content/ComponentCallbacks2;", new String[] {"Landroid/content/ComponentCallbacks;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/view/KeyEvent$Callback;", new String[] {"Ljava/lang/Object;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/view/LayoutInflater$Factory;", new String[] {"Ljava/lang/Object;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/view/LayoutInflater$Factory2;", new String[] {"Landroid/view/LayoutInflater$Factory;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/view/View$OnCreateContextMenuListener;", new String[] {"Ljava/lang/Object;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/view/Window$Callback;", new String[] {"Ljava/lang/Object;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/app/Activity;", new String[] {"Landroid/view/ContextThemeWrapper;", "Landroid/content/ComponentCallbacks2;", "Landroid/view/KeyEvent$Callback;", "Landroid/view/LayoutInflater$Factory2;", "Landroid/view/View$OnCreateContextMenuListener;", "Landroid/view/Window$Callback;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/accounts/AccountAuthenticatorActivity;", new String[] {"Landroid/app/Activity;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/app/ActivityGroup;", new String[] {"Landroid/app/Activity;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/app/AliasActivity;", new String[] {"Landroid/app/Activity;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/widget/ExpandableListView$OnChildClickListener;", new String[] {"Ljava/lang/Object;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/widget/ExpandableListView$OnGroupCollapseListener;", new String[] {"Ljava/lang/Object;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/widget/ExpandableListView$OnGroupExpandListener;", new String[] {"Ljava/lang/Object;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/app/ExpandableListActivity;", new String[] {"Landroid/app/Activity;", "Landroid/view/View$OnCreateContextMenuListener;", "Landroid/widget/ExpandableListView$OnChildClickListener;", "Landroid/widget/ExpandableListView$OnGroupCollapseListener;", "Landroid/widget/ExpandableListView$OnGroupExpandListener;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/support/v4/app/FragmentActivity;", new String[] {"Landroid/app/Activity;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/app/ListActivity;", new String[] {"Landroid/app/Activity;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/app/NativeActivity;", new String[] {"Landroid/app/Activity;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/app/LauncherActivity;", new String[] {"Landroid/app/ListActivity;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/preference/PreferenceActivity;", new String[] {"Landroid/app/ListActivity;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/app/TabActivity;", new String[] {"Landroid/app/ActivityGroup;"});
		LIBRARY_CLASS_HIERARCHY.put("Lcom/google/android/maps/MapActivity;", new String[] {"Landroid/app/Activity;", "Landroid/content/ComponentCallbacks;", "Landroid/view/KeyEvent$Callback;", "Landroid/view/LayoutInflater$Factory;", "Landroid/view/View$OnCreateContextMenuListener;", "Landroid/view/Window$Callback;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/graphics/drawable/Drawable$Callback;", new String[] {"Ljava/lang/Object;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/view/accessibility/AccessibilityEventSource;", new String[] {"Ljava/lang/Object;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/view/View;", new String[] {"Landroid/graphics/drawable/Drawable$Callback;", "Landroid/view/KeyEvent$Callback;", "Landroid/view/accessibility/AccessibilityEventSource;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/view/ViewTreeObserver$OnPreDrawListener;", new String[] {"Ljava/lang/Object;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/widget/TextView;", new String[] {"Landroid/view/View;", "Landroid/view/ViewTreeObserver$OnPreDrawListener;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/widget/Button;", new String[] {"Landroid/widget/TextView;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/widget/EditText;", new String[] {"Landroid/widget/TextView;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/view/ViewManager;", new String[] {"Ljava/lang/Object;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/view/ViewParent;", new String[] {"Ljava/lang/Object;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/view/ViewGroup;", new String[] {"Landroid/view/ViewManager;", "Landroid/view/ViewParent;", "Landroid/view/View;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/widget/AbsoluteLayout;", new String[] {"Landroid/view/ViewGroup;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/support/v4/widget/DrawerLayout;", new String[] {"Landroid/view/ViewGroup;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/widget/FrameLayout;", new String[] {"Landroid/view/ViewGroup;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/support/v7/widget/GridLayout;", new String[] {"Landroid/view/ViewGroup;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/widget/LinearLayout;", new String[] {"Landroid/view/ViewGroup;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/support/v4/view/PagerTitleStrip;", new String[] {"Landroid/view/ViewGroup;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/widget/RelativeLayout;", new String[] {"Landroid/view/ViewGroup;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/widget/SlidingDrawer;", new String[] {"Landroid/view/ViewGroup;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/support/v4/widget/SlidingPaneLayout;", new String[] {"Landroid/view/ViewGroup;"});
		LIBRARY_CLASS_HIERARCHY.put("Landroid/support/v4/view/ViewPager;", new String[] {"Landroid/view/ViewGroup;"});
	}
	
	private final Dex dex;
	/**
	 * Stays -1 when the dex has no type id for Activity; object_idx stays -1 when it has none for
	 * Object.
	 */
	private final int activity_idx;
	private final int object_idx;
	/**
	 * Holds type indices, not class_def indices. It is sorted and free of duplicates, and it also
	 * contains the base types themselves, since getSub includes its argument.
	 */
	private final Set<Long> activity_classes = new TreeSet<Long>();
	/**
	 * Maps a layout field's int value to its "R.layout.name" label. A later field with the same
	 * value replaces the earlier label.
	 */
	private final Map<Integer, String> layoutValToName = new HashMap<Integer, String>();
	
	public DexClassManager(Dex dex) {
		this.dex = dex;
		int object_idx = -1;
		int activity_idx = -1;
		int n = this.dex.getTypeIdsSize();
		for (int i = 0; i < n; i++) {
			String type_name = this.dex.getTypeName(i);
			if ("Ljava/lang/Object;".equals(type_name)) {
				object_idx = i;
			} else if ("Landroid/app/Activity;".equals(type_name)){
				activity_idx = i;
				activity_classes.addAll(getSub(i));
			} else if (LIBRARY_ACTIVITY_CLASSES.contains(type_name)) {
				activity_classes.addAll(getSub(i));
			}
		}
		this.object_idx = object_idx;
		this.activity_idx = activity_idx;
		n = this.dex.getClassDefsSize();
		for (int i = 0; i < n; i++) {
			ClassDefItem c = this.dex.getClassDefItem(i);
			long class_data_off = c.getClassDataOff();
			if (class_data_off > 0) {
				ClassDataItem class_data_item = (ClassDataItem) this.dex.getDataAtOffset(class_data_off);
				// Matches a class descriptor ending in R$layout; in any package, for example
				// "Lcom/example/R$layout;".
				if (this.dex.getTypeName(c.getClassIdx()).endsWith("R$layout;")) {
					collectLayoutStaticFields(class_data_item.getStaticFieldsIterator(), c.getStaticValuesOff());
				}
			}
		}
	}
	
	/**
	 * Pairs each static field with the next entry of the class's static-values array, in order.
	 * Fields past the end of that array, or every field when static_values_off is 0, get id 0.
	 * Such fields overwrite one another in layoutValToName, so only the last one stays under 0.
	 */
	private void collectLayoutStaticFields(Iterator<EncodedField> it_field, long static_values_off) {
		EncodedArrayItem encoded_array_item;
		Iterator<EncodedValue> it_value = null;
		if (static_values_off > 0) {
			encoded_array_item = (EncodedArrayItem) dex.getDataAtOffset(static_values_off);
			if (encoded_array_item != null) {
				it_value = encoded_array_item.getValue().iterator();
			}
		}
		while (it_field.hasNext()) {
			EncodedField field = it_field.next();
			// The field name is found through three lookups: field_id, then its name string_id,
			// then that string's string_data.
			int name_idx = (int) dex.getFieldIdItem((int) field.getFieldIdx()).getNameIdx();
			long offset = dex.getStringIdItem(name_idx).getStringDataOff();
			StringDataItem string_data_item = (StringDataItem) dex.getDataAtOffset(offset);
			
			String name = String.format("R.layout.%s", string_data_item.getData());
			
			int id = 0;
			if(it_value != null && it_value.hasNext()) {
				EncodedValue value = it_value.next();
				// A non-int value throws from inside the constructor, so the whole DexClassManager
				// fails to build.
				if (value.getValueType() != EncodedValue.VALUE_INT) {
					throw new IllegalStateException("Resource class with a non-int static field");
				}
				byte[] b = ((UbyteArray)value.getValue()).toArray();
				// The value bytes are read as a little-endian int; for example, the bytes 03 00 03
				// 7f give 0x7f030003.
				ByteBuffer bf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
				id = bf.getInt(0);
			}
			layoutValToName.put(id, name);
		}
	}
	
	public String getLayoutIdName(int layoutIdVal) {
		// Returns null for a value that no R$layout field produced.
		return layoutValToName.get(layoutIdVal);
	}
	
	/**
	 * Scans every class_def and keeps those whose superclass is class_idx or whose interface list
	 * contains it, so the result holds only classes defined in this dex. When the superclass
	 * already matches, the interface list is not read.
	 */
	public Set<Long> getDirectSub(long class_idx) {
		Set<Long> D = new TreeSet<Long>();
		int n = dex.getClassDefsSize();
		for (int i = 0; i < n; i++) {
			ClassDefItem class_def_item = dex.getClassDefItem(i);
			if (class_def_item.getSuperclassIdx() == class_idx) {
				D.add(class_def_item.getClassIdx());
			} else if (class_def_item.getInterfacesOff() > 0) {
				TypeList type_list = (TypeList) dex.getDataAtOffset(class_def_item.getInterfacesOff());
				for (Iterator<TypeItem> it = type_list.iterator(); it.hasNext();) {
					TypeItem type_item = it.next();
					if (class_idx == type_item.getTypeIdx()) {
						D.add(class_def_item.getClassIdx());
						break;
					}
				}
			}
		}
		return D;
	}
	
	/**
	 * Returns class_idx together with everything below it, by recursing on getDirectSub. Each node
	 * visited rescans all class_defs. The TreeSet keeps a type reached through several paths only
	 * once.
	 */
	public Set<Long> getSub(long class_idx) {
		Set<Long> S = new TreeSet<Long>();
		S.add(class_idx);
		for (Long idx : getDirectSub(class_idx)) {
			S.addAll(getSub(idx));
		}
		return S;
	}
	
	/**
	 * Walks the library table by descriptor. The result is TRUE as soon as some path reaches
	 * superclass, FALSE when the type is listed but none of its supertypes leads there, and
	 * UNKNOWN when the type is not listed. For Button against Activity, the walk goes Button,
	 * TextView, View, Drawable$Callback, Object. Object is unlisted and gives UNKNOWN, which is
	 * not TRUE, so every branch fails and the result is FALSE.
	 */
	public int isSubclass_library(String subclass, String superclass) {
		if (subclass.equals(superclass)) return TRUE;
		String[] S = LIBRARY_CLASS_HIERARCHY.get(subclass);
		if (S != null) {
			for (int i = 0; i < S.length; i++) {
				if (isSubclass_library(S[i], superclass) == TRUE) return TRUE;
			}
			return FALSE;
		}
		return UNKNOWN;
	}
	
	public int isSubclass(long subclass_idx, long superclass_idx) {
		// Every type counts as a subclass of Object, and Object counts as a subclass only of
		// itself. This stops the recursion at the root.
		if (subclass_idx == superclass_idx || superclass_idx == object_idx) return TRUE;
		if (subclass_idx == object_idx) return FALSE;
		
		ClassDefItem class_def_item = dex.getClassDefItemWithIdx(subclass_idx);
		// A type with no class_def in the dex is judged by name through the library table.
		if (class_def_item == null) {
			return isSubclass_library(dex.getTypeName(subclass_idx), dex.getTypeName(superclass_idx));
		}
		
		int result;
		boolean unknown = false;
		// The do/while(false) block lets a TRUE from the superclass or any interface leave at once
		// through break DEF with result still TRUE. A FALSE or UNKNOWN goes on to the next
		// candidate.
		DEF:
		do {
			switch (result = isSubclass(class_def_item.getSuperclassIdx(), superclass_idx)) {
			case TRUE:
				break DEF;
			case UNKNOWN:
				// There is no break here, but this is the last case, so control simply leaves the
				// switch. UNKNOWN is remembered, while FALSE changes nothing.
				unknown = true;
			}
			
			long interfaces_off = class_def_item.getInterfacesOff();
			if (interfaces_off > 0) {
				TypeList type_list = (TypeList) dex.getDataAtOffset(interfaces_off);
				for (Iterator<TypeItem> it = type_list.iterator(); it.hasNext();) {
					TypeItem type_item = it.next();
					switch (result = isSubclass(type_item.getTypeIdx(), superclass_idx)) {
					case TRUE:
						break DEF;
					case UNKNOWN:
						unknown = true;
					}
				}
			}
			
			// No branch gave TRUE. A single UNKNOWN branch makes the whole answer UNKNOWN; only
			// all-FALSE gives FALSE.
			if (unknown) {
				result = UNKNOWN;
			} else {
				result = FALSE;
			}
		} while (false);
		
		return result;
	}
	
	public int getObjectIdx() {
		return object_idx;
	}
	
	public int getActivityIdx() {
		return activity_idx;
	}
	
	public boolean isActivityClass(long class_idx) {
		// Takes a type index; true also for Activity and the listed library bases when the dex
		// references them.
		return activity_classes.contains(class_idx);
	}
	
	public Iterator<Long> getActivityClassesIterator() {
		return activity_classes.iterator();
	}
	
	public int getActivityClassesSize() {
		return activity_classes.size();
	}
}
