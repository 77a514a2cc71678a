/*
 * Models an Android activity object on the symbolic heap together with the view hierarchy it
 * displays. simulated_setContentView reads a layout id from a register and opens the matching XML
 * layout from the APK. It turns each element into a HeapView inserted into the state, linking
 * children to parents, and stores the outermost one as root. simulated_findViewById later walks
 * that stored tree through findViewById and HeapView.findChildViewById, resolving every reference
 * in the same State. Non-raw arguments and unreadable layouts put the state into a sink with a
 * verbose message.
 */
package com.zenlero.execute.symbolic.heapelement;

import com.zenlero.Options;
import com.zenlero.Printer;
import com.zenlero.core.Apk;
import com.zenlero.core.axml.AXmlResourceParser;
import com.zenlero.execute.symbolic.State;
import com.zenlero.execute.symbolic.value.Value;
import com.zenlero.execute.symbolic.value.ValueRaw;
import com.zenlero.execute.symbolic.value.ValueReference;
import com.zenlero.execute.symbolic.value.ValueReferencePrimitive;
import com.zenlero.execute.symbolic.value.ValueReferenceSymbolic;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HeapActivity extends HeapObject {

    /**
     * Reference to the content view, or null when none is set; setContentView only stores null or
     * a ValueReference here. It may be symbolic, in which case lookups give up and return null.
     */
    private Value root;

    public HeapActivity(final long class_idx, final String typeName) {
        super(class_idx, typeName);
    }

    public HeapActivity(final String typeName) {
        super(typeName);
    }

    /**
     * The copy shares the same root Value object, while the fields map is duplicated through
     * HeapObject.
     */
    public HeapActivity(HeapActivity activity) {
        super(activity);
        this.root = activity.root;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof HeapActivity) {
            HeapActivity ha = (HeapActivity) o;
            return (this.root == ha.root || (this.root != null && this.root.equals(ha.root))) && super.equals(ha);
        } else return false;
    }

    @Override
    public HeapElement copy() {
        return new HeapActivity(this);
    }

    /**
     * Search for the view with the specified id in the hierarchy of views,
     * by examining the Activity in the state sigma (starting from the content view).
     *
     * @param id    the id to search.
     * @param sigma the state where to search.
     * @return the view with this id, if exist; otherwise null.
     */
    public Value findViewById(final int id, final State sigma) {
        // No content view, or a symbolic one, yields null. Any other root is assumed to be a
        // ValueReferencePrimitive so that its location can be looked up in sigma.
        if (root == null || root instanceof ValueReferenceSymbolic) return null;
        HeapElement rootElement = sigma.getHeapElement(((ValueReferencePrimitive) root).getLocation());
        if (rootElement instanceof HeapView) {
            HeapView rootView = (HeapView) rootElement;
            // Depth-first search: the root's own id is tested first, then the children in
            // insertion order, so with duplicate ids the first match in that order wins.
            return (rootView.getId() == id) ? root : rootView.findChildViewById(id, sigma);
        } else {
            throw new IllegalArgumentException("the root of the view hierarchy of this activity is not a view in the specified state");
        }
    }

    /**
     * Set the root of the window decoration's content.
     *
     * @param root the root view.
     */
    public void setContentView(final Value root) {
        // A null argument or a Value representing null clears the content view; non-reference
        // values are rejected, which keeps the rule on root.
        if (root == null || root.isNull()) {
            this.root = null;
        } else if (root instanceof ValueReference) {
            this.root = root;
        } else {
            throw new IllegalArgumentException("the parameter is not a reference");
        }
    }

    @Override
    public String toString() {
        return String.format("activity_%s-contentView=%s", super.toString(), this.root);
    }

    /**
     * Nothing is modelled for onCreate; the call only reports success and sets no method result.
     */
    public void simulated_onCreate(final Apk apk, final Options options, final State sigma, final int[] params) {
        final Printer printer = options.getPrinter();
        //nothing
        printer.printIfVerbose(" -- ok");
    }

    public void simulated_findViewById(final Apk apk, final Options options, final State sigma, final int[] params) {
        final Printer printer = options.getPrinter();
        Value v;
        // params[1] names the register holding the id argument; only a concrete raw value can be
        // searched for, so any other value sinks the state.
        if ((v = sigma.getRegister(params[1])) instanceof ValueRaw) {
            final int id = (int) ((ValueRaw) v).getLongValue();
            printer.printIfVerbose(String.format(" -- searching for id=%#x", id));
            Value view = null;
            // When no view carries the id, a newly constructed ValueReferencePrimitive is returned
            // instead of a Java null, so the caller still receives a reference value.
            if ((view = findViewById(id, sigma)) == null) {
                view = new ValueReferencePrimitive();
            }
            printer.printIfVerbose(" -- ok");
            sigma.setMethodResult(view);
        } else {
            printer.printIfVerbose(" -- error: findViewById argument is not a raw value");
            sigma.setSinkWithMessage(printer);
        }
    }

    public void simulated_setContentView(final Apk apk, final Options options, final State sigma, final int[] params) {
        final Printer printer = options.getPrinter();
        Value v;
        // As in simulated_findViewById, params[1] is the register with the layout id, and the
        // value must be concrete to name a resource.
        if ((v = sigma.getRegister(params[1])) instanceof ValueRaw) {
            final int layoutId = (int) ((ValueRaw) v).getLongValue();
            String id, error_message = null;
            // An id the dex doesn't map to a layout name is only reported: error_message stays
            // null, so the state is not sunk and the content view is left unchanged.
            if ((id = apk.getDex().getLayoutIdName(layoutId)) == null) {
                printer.printIfVerbose(String.format(" -- the argument %#x is not a layout id value", layoutId));
            } else {
                printer.printIfVerbose(String.format(" -- id = %s = %#x", id, layoutId));
                try {
                    // The file name is the last dot-separated segment of the resource name plus
                    // .xml; for a name "a.layout.main" the split gives three parts and the file
                    // looked up is "main.xml".
                    final String idParts[] = id.split("\\.");
                    final String filename = String.format("%s.xml", idParts[idParts.length - 1]);
                    final InputStream inputStream;
                    if ((inputStream = apk.getLayoutStream(filename)) == null) {
                        error_message = "cannot find any corresponding xml resource file";
                    } else {
                        printer.printIfVerbose(String.format(" -- file %s found", filename));
                        final AXmlResourceParser parser = new AXmlResourceParser();
                        parser.open(inputStream);
                        try {
                            HeapView view = null;
                            int type;
                            Value parent_view = null;
                            // Streaming walk of the layout: view is the innermost open element and
                            // parent_view is its reference. A start tag creates a child of that
                            // element and descends into it, and an end tag climbs back to its
                            // parent, so tag nesting becomes the parent/child links. Other event
                            // types are ignored until END_DOCUMENT ends the loop.
                            do {
                                type = parser.next();
                                switch (type) {
                                    case XmlPullParser.START_TAG:
                                        //class name
                                        final String className = completeLibraryClassName(parser.getName());

                                        //we create the view
                                        final HeapView new_view = new HeapView(className, parent_view);
                                        // The view is inserted into the state's heap first; the
                                        // returned location plus the element form the reference
                                        // used both as the link and as the next parent.
                                        final Value new_view_val = new ValueReferencePrimitive(sigma.insertHeapElement(new_view), new_view);

                                        //and we save it in the view hierarchy
                                        if (view == null) {
                                            // With no element open (the outermost tag), the new
                                            // view becomes the activity's content view, replacing
                                            // any earlier root; otherwise it is appended as the
                                            // last child of the open view.
                                            setContentView(new_view_val);
                                        } else {
                                            view.addChild(new_view_val);
                                        }
                                        view = new_view;
                                        parent_view = new_view_val;

                                        // Only the android:id attribute is read, using its raw
                                        // data value as the view id; views without it keep NO_ID,
                                        // and a negative value makes setId throw.
                                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                                            if ("android".equals(parser.getAttributePrefix(i))) {
                                                if ("id".equals(parser.getAttributeName(i))) {
                                                    view.setId(parser.getAttributeValueData(i));
                                                }
                                            }
                                        }
                                        break;
                                    case XmlPullParser.END_TAG:
                                        // An end tag with no open element means unbalanced input
                                        // and aborts with an exception that isn't caught in this
                                        // method.
                                        if (view == null) {
                                            throw new IllegalStateException("error while reading xml resource file");
                                        }
                                        //we set as the current view its direct parent
                                        parent_view = view.getParent();
                                        view = (parent_view == null) ? null : (HeapView) sigma.getHeapElement(((ValueReferencePrimitive) parent_view).getLocation());
                                        break;
                                }
                            } while (type != XmlPullParser.END_DOCUMENT);
                        } catch (final XmlPullParserException e) {
                            error_message = e.toString();
                        } finally {
                            // The parser and the stream are closed even when parsing fails; an
                            // IOException thrown while closing lands in the outer catch and
                            // becomes the error message.
                            parser.close();
                            inputStream.close();
                        }
                    }
                } catch (final IOException e) {
                    error_message = e.toString();
                }
            }
            // A missing layout file, parser errors and I/O errors all end here and sink the state;
            // views created before a parse error stay in the heap and in the hierarchy.
            if (error_message != null) {
                printer.printIfVerbose(String.format(" -- error: %s", error_message));
                sigma.setSinkWithMessage(printer);
            } else {
                printer.printIfVerbose(" -- ok");
            }
        } else {
            printer.printIfVerbose(" -- error: setContentView argument is not a raw value");
            sigma.setSinkWithMessage(printer);
        }
    }

    /**
     * Turns a layout tag into a type descriptor: known framework and support-library widget names
     * get their full descriptor, so "LinearLayout" becomes "Landroid/widget/LinearLayout;".
     */
    private String completeLibraryClassName(final String shortName) {
        if ("Button".equals(shortName)) {
            return "Landroid/widget/Button;";
        } else if ("EditText".equals(shortName)) {
            return "Landroid/widget/EditText;";
        } else if ("TextView".equals(shortName)) {
            return "Landroid/widget/TextView;";
        } else if ("View".equals(shortName)) {
            return "Landroid/view/View;";
        } else if ("AbsoluteLayout".equals(shortName)) {
            return "Landroid/widget/AbsoluteLayout;";
        } else if ("DrawerLayout".equals(shortName)) {
            return "Landroid/support/v4/widget/DrawerLayout;";
        } else if ("FrameLayout".equals(shortName)) {
            return "Landroid/widget/FrameLayout;";
        } else if ("GridLayout".equals(shortName)) {
            return "Landroid/support/v7/widget/GridLayout;";
        } else if ("LinearLayout".equals(shortName)) {
            return "Landroid/widget/LinearLayout;";
        } else if ("PagerTitleStrip".equals(shortName)) {
            return "Landroid/support/v4/view/PagerTitleStrip;";
        } else if ("RelativeLayout".equals(shortName)) {
            return "Landroid/widget/RelativeLayout;";
        } else if ("SlidingDrawer".equals(shortName)) {
            return "Landroid/widget/SlidingDrawer;";
        } else if ("SlidingPaneLayout".equals(shortName)) {
            return "Landroid/support/v4/widget/SlidingPaneLayout;";
        } else if ("ViewPager".equals(shortName)) {
            return "Landroid/support/v4/view/ViewPager;";
        } else {
            // Any other tag, such as a qualified custom view "a.b.Custom", is wrapped as it
            // stands, giving "La.b.Custom;" with its dots kept.
            return String.format("L%s;", shortName);
        }
    }
    
}
