/*
 * Holds one saved view of scan results: text criteria for a result's file path, detail and line
 * text, each with a match mode, plus six priority flags, eight prediction flags and six status
 * flags. Filters come from the filter elements of a template XML file, from a copy of another
 * filter, or from setters. The flag state can be packed into a compact T/F string by
 * getStatusViewValue and restored by setStatusViewValue. getScanStatusQuery turns a filter into a
 * fragment starting with " and (" for appending to a query over results aliased r. The other
 * static helpers build pieces from bare flag arrays or produce short labels. Identity rests on the
 * name alone.
 */
package com.talmerel.database.hibernate.pojos;

import com.talmerel.database.hibernate.facade.ScanFilterFacade;
import com.talmerel.database.hibernate.util.ScanFilterMatches;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GyzrLogger;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom.Element;
import org.jdom.input.DOMBuilder;
import org.w3c.dom.Document;

public class ScanFilter {

	/**
	 * Name of the template that createFiltersFromTemplate reads through
	 * GIUtilities.getTemplateFileAsString.
	 */
	private static final String SCAN_FILTER_TEMPLATE_FILE = "scan_result_filters.xml";

	// Scan Filter file format
	/* <filter name="xxx"
		 *	 <location matches="0|1|2|3">path</location>
		 * 	 <detail matches="0|1|2|3">detail</detail>
		 *   <lineText matches="0|1|2|3">lineText</lineText>
		 *   < view ... />
		 * </filter>
		 */

	protected String name;
	/**
	 * Stored normalized when set through setLocation or the copy constructor. The Element
	 * constructor stores the raw text, but getLocation normalizes again on every read.
	 */
	protected String location;
	protected String detail;
	protected String lineText;
	/**
	 * Match modes are Integer values of ScanFilterMatches and default to EXACT. getScanStatusQuery
	 * passes them to the int parameter of getLikeExpression, which unboxes them, so a null mode on
	 * a field with non-blank text would throw there.
	 */
	protected Integer locationMatches = ScanFilterMatches.EXACT.getValue();
	protected Integer detailMatches = ScanFilterMatches.EXACT.getValue();
	protected Integer lineTextMatches = ScanFilterMatches.EXACT.getValue();

	/**
	 * Index i selects results with r.priority = i in getScanStatusPriorityQuery, and
	 * getScanStatusPriorityString shows index 0 as C. All six start true.
	 */
	protected Boolean[] priorities = new Boolean [] {true, true, true, true, true, true};
	/**
	 * Both query builders use this index order: 0 T, 1 P, 2 ML True, 3 ML NULL, 4 -, 5 F, 6 DFP, 7
	 * ML False. A false entry excludes that prediction value. The query code reads all eight
	 * indices, so a replacement array needs at least eight entries.
	 */
	protected Boolean[] predictions = new Boolean [] {true, true, true, true, true, true, true, true};
	/**
	 * Each of these flags adds its status as an or-alternative in getScanStatusQuery. All start
	 * false, so a new filter shows active results only.
	 */
	protected boolean viewInvalid = false;
	protected boolean viewIgnore = false;
	protected boolean viewResolved = false;
	protected boolean viewTODO = false;
	protected boolean viewFiltered = false;
	protected boolean viewDFP = false;

	public ScanFilter ( ) {}

	public ScanFilter (ScanFilter filter) {
		// The arrays are cloned, so editing the copy's flags leaves the source untouched, and the
		// source arrays must be non-null. Name, text and match modes are immutable String and
		// Integer values, so copying the references is enough.
		this.name = filter.getName();
		this.location = GIUtilities.normalizePath(filter.getLocation());
		this.locationMatches = filter.getLocationMatches();
		this.detail = filter.getDetail();
		this.detailMatches = filter.getDetailMatches();
		this.lineText = filter.getLineText();
		this.lineTextMatches = filter.getLineTextMatches();
		this.priorities = filter.priorities.clone();
		this.predictions = filter.predictions.clone();
		this.viewFiltered = filter.getViewFiltered();
		this.viewIgnore = filter.getViewIgnore();
		this.viewInvalid = filter.getViewInvalid();
		this.viewResolved = filter.getViewResolved();
		this.viewTODO = filter.getViewTODO();
		this.viewDFP = filter.getViewDFP();
	}

	/**
	 * Construct from a template filter
	 * @param filter
	 */
	public ScanFilter(Element filter) {
		// The name attribute becomes the identity used by equals and hashCode. A filter element
		// without it yields a null name, and all such filters compare equal.
		this.name = filter.getAttributeValue("name");
		Element location = filter.getChild("location");
		Element detail = filter.getChild("detail");
		Element lineText = filter.getChild("lineText");
		Element view = filter.getChild("view");
		// A missing criteria child leaves its field null and its match mode at the EXACT default.
		// A present child supplies its text and the mode that ScanFilterMatches.getType parses
		// from its matches attribute.
		if (location != null) {
			this.location = location.getText();
			this.locationMatches = ScanFilterMatches.getType(location.getAttributeValue("matches"));
		}
		if (detail != null) {
			this.detail = detail.getText();
			this.detailMatches = ScanFilterMatches.getType(detail.getAttributeValue("matches"));
		}
		if (lineText != null) {
			this.lineText = lineText.getText();
			this.lineTextMatches = ScanFilterMatches.getType(lineText.getAttributeValue("matches"));
		}
		// view default to exclude ignore, invalid, and filtered statuses
		if (view != null) {
			String attr = null;

			// priorities
			attr = view.getAttributeValue("priorities");
			// A one-character value switches all six at once: "t" or "T" turns every priority on,
			// and any other character turns them all off. A longer value sets one priority per
			// character; positions past its end stay true and characters past the sixth are
			// ignored. For example "tfT" gives true, false, true, true, true, true. An empty value
			// leaves the defaults.
			if (attr != null) {
				if (attr.length() == 1) {
					if (attr.equalsIgnoreCase("t"))
						this.priorities = new Boolean[] {true, true, true, true, true, true};
					else
						this.priorities = new Boolean[] {false,false, false, false, false, false};
				} else if (attr.length() > 0) {
					this.priorities = new Boolean[] {true, true, true, true, true, true};
					int len = Math.min(attr.length(),  this.priorities.length);
					for (int i = 0; i < len; i++)
						this.priorities[i] = (attr.charAt(i) == 't' || attr.charAt(i) == 'T')? true : false;
				}
			}

			// predictions
			String pre = null;
			// Uses the same encoding as priorities but over eight slots; "FtFt", for instance,
			// gives false, true, false, true, then four trues.
			pre = view.getAttributeValue("predictions");
			if (pre != null) {
				if (pre.length() == 1) {
					if (pre.equalsIgnoreCase("t"))
						this.predictions = new Boolean[] {true, true, true, true, true, true, true, true};
					else
						this.predictions = new Boolean[] {false,false, false, false, false, false, false, false};
				} else if (pre.length() > 0) {
					this.predictions = new Boolean[] {true, true, true, true, true, true, true, true};
					int len = Math.min(pre.length(),  this.predictions.length);
					for (int i = 0; i < len; i++)
						this.predictions[i] = (pre.charAt(i) == 't'||pre.charAt(i) == 'T')? true : false;
				}
			}

			attr = view.getAttributeValue("filtered");
			// An absent attribute means false, and only "true" or "t" in any case means true, so
			// values such as "yes" or "1" also give false.
			this.viewFiltered = attr == null ? false : attr.equalsIgnoreCase("true") || attr.equalsIgnoreCase("t");
			attr = view.getAttributeValue("ignore");
			this.viewIgnore = attr == null ? false : attr.equalsIgnoreCase("true") || attr.equalsIgnoreCase("t");
			attr = view.getAttributeValue("invalid");
			this.viewInvalid = attr == null ? false : attr.equalsIgnoreCase("true") || attr.equalsIgnoreCase("t");
			attr = view.getAttributeValue("resolved");
			this.viewResolved = attr == null ? false : attr.equalsIgnoreCase("true") || attr.equalsIgnoreCase("t");
			attr = view.getAttributeValue("todo");
			this.viewTODO = attr == null ? false : attr.equalsIgnoreCase("true") || attr.equalsIgnoreCase("t");
			attr = view.getAttributeValue("dfp");
			this.viewDFP = attr == null ? false : attr.equalsIgnoreCase("true") || attr.equalsIgnoreCase("t");
		}
	}

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	/**
	 * Normalizes on every read, so callers see the normalized form even for text stored raw by the
	 * Element constructor.
	 */
	public String getLocation() { return GIUtilities.normalizePath(location); }

	/**
	 * set the path to match
	 * @param location
	 */
	public void setLocation(String location) { this.location = GIUtilities.normalizePath(location); }

	public String getDetail() { return detail; }

	/**
	 * sets the detail string to match
	 * @param detail
	 */
	public void setDetail(String detail) { this.detail = detail; }

	public String getLineText() { return lineText; }

	/**
	 * sets the line text string to match 
	 * @param lineText
	 */
	public void setLineText(String lineText) { this.lineText = lineText; }

	public boolean getViewFiltered() { return viewFiltered; }
	public boolean getViewIgnore() { return viewIgnore; }
	public boolean getViewInvalid() { return viewInvalid; }
	public boolean getViewResolved() { return viewResolved; }
	public boolean getViewTODO() { return viewTODO; }
	public boolean getViewDFP() { return viewDFP; }
	public void setViewFiltered(boolean viewFiltered) { this.viewFiltered = viewFiltered;	}
	public void setViewIgnore(boolean viewIgnore) { this.viewIgnore = viewIgnore;	}
	public void setViewInvalid(boolean viewInvalid) { this.viewInvalid = viewInvalid; }
	public void setViewResolved(boolean viewResolved) { this.viewResolved = viewResolved; }
	public void setViewTODO(boolean viewTODO) { this.viewTODO = viewTODO; }
	public void setViewDFP(boolean viewDFP) { this.viewDFP = viewDFP; }


	/**
	 * One of ScanFilterMatches
	 */
	public Integer getLocationMatches() { return locationMatches; }

	public void setLocationMatches(Integer locationMatches) {
		this.locationMatches = locationMatches;
	}

	/**
	 * One of ScanFilterMatches
	 * @return
	 */
	public Integer getDetailMatches() { return detailMatches; }

	public void setDetailMatches(Integer detailMatches) {
		this.detailMatches = detailMatches;
	}

	/**
	 * One of ScanFilterMatches
	 * @return
	 */
	public Integer getLineTextMatches() { return lineTextMatches; }

	public void setLineTextMatches(Integer lineTextMatches) {
		this.lineTextMatches = lineTextMatches;
	}

	/**
	 * Alias for the packed T/F string, so the whole flag state can be read and written as a single
	 * property.
	 */
	public String getStatusView() {
		return getStatusViewValue();
	}
	
	public void setStatusView(String value) {
		setStatusViewValue(value);
	}

	/**
	 * Hashes the name alone, matching equals. In hash-based collections two filters with the same
	 * name but different criteria therefore count as one.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	/**
	 * Requires the exact same class, so a subclass instance never equals a plain ScanFilter, even
	 * with the same name.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ScanFilter other = (ScanFilter) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	/**
	 * Stores the caller's array itself, so later changes to that array alter this filter.
	 * getViewPriority likewise returns the internal array.
	 */
	public void setViewPriority(Boolean[] priorities) {
		this.priorities = priorities;
	}

	public void setViewPrediction(Boolean[] predictions) {
		this.predictions = predictions;
	}

	public Boolean[] getViewPriority() {
		return this.priorities;
	}

	public Boolean[] getViewPrediction() {
		return this.predictions;
	}

	/**
	 * Creates a string of T/F values for priorities, predictions, and status views in this order.
	 * 
	 * @return
	 */
	public String getStatusViewValue() {
		// With the standard six priorities and eight predictions the result is 20 characters, the
		// layout setStatusViewValue reads back unchanged. For all-default flags it is fourteen T
		// followed by six F. A null element in either array throws when it is unboxed.
		String value = "";

		Boolean[] priorities = getViewPriority();
		for (Boolean pri : priorities) {
			value += (pri ? "T" : "F");
		}

		Boolean[] predictions = getViewPrediction();
		for (Boolean pre : predictions) {
			value += (pre ? "T" : "F");
		}

		value += (getViewInvalid()? "T":"F");
		value += (getViewIgnore()? "T":"F");
		value += (getViewResolved()? "T":"F");
		value += (getViewTODO()? "T":"F");
		value += (getViewFiltered()? "T":"F");
		value += (getViewDFP()? "T":"F");

		return value;
	}

	/**
	 * Updates the predictions, priorities, and status views to the supplied string which is of the format:
	 * priorities (PPPPPP), predictions (PPPPPPPP) and view status (VVVVVV).
	 * Shorter legacy layouts are recognised by their length.
	 * 
	 * @param statusValue
	 */
	public void setStatusViewValue(String statusValue) {
		// The layout is chosen by length alone: 6, 10, 11, 12, 17, 18, 19 or 20 characters. A null
		// value or any other length leaves the filter unchanged. Only an uppercase T counts as
		// true. Shorter layouts fill in flags they cannot carry: predictions become all true below
		// 17 characters, DFP becomes false below 12, and the sixth priority becomes true at 10.
		if (statusValue != null) {
			if (statusValue.length() == 6) {
				boolean status = statusValue.charAt(0) == 'T';
				Boolean[] priorities = new Boolean[] {status, status, status, status, status, status};
				setViewPriority(priorities);
				Boolean[] predictions = new Boolean[] {true, true, true, true, true, true, true, true};
				setViewPrediction(predictions);
				setViewInvalid(statusValue.charAt(1) == 'T');
				setViewIgnore(statusValue.charAt(2) == 'T');
				setViewResolved(statusValue.charAt(3) == 'T');
				setViewTODO(statusValue.charAt(4) == 'T');
				setViewFiltered(statusValue.charAt(5) == 'T');
				setViewDFP(false);
			}
			else if (statusValue.length() == 10) {
				Boolean[] priorities = new Boolean[] {statusValue.charAt(0) == 'T',statusValue.charAt(1) == 'T',statusValue.charAt(2) == 'T',statusValue.charAt(3) == 'T',statusValue.charAt(4) == 'T', true};
				setViewPriority(priorities);

				Boolean[] predictions = new Boolean[] {true, true, true, true, true, true, true, true};
				setViewPrediction(predictions);

				setViewInvalid(statusValue.charAt(5) == 'T');
				setViewIgnore(statusValue.charAt(6) == 'T');
				setViewResolved(statusValue.charAt(7) == 'T');
				setViewTODO(statusValue.charAt(8) == 'T');
				setViewFiltered(statusValue.charAt(9) == 'T');
				setViewDFP(false);
			}
			else if (statusValue.length() == 11) {
				Boolean[] priorities = new Boolean[] {statusValue.charAt(0) == 'T', statusValue.charAt(1) == 'T', statusValue.charAt(2) == 'T', statusValue.charAt(3) == 'T', statusValue.charAt(4) == 'T', statusValue.charAt(5) == 'T'};
				setViewPriority(priorities);

				Boolean[] predictions = new Boolean[] {true, true, true, true, true, true, true, true};
				setViewPrediction(predictions);

				setViewInvalid(statusValue.charAt(6) == 'T');
				setViewIgnore(statusValue.charAt(7) == 'T');
				setViewResolved(statusValue.charAt(8) == 'T');
				setViewTODO(statusValue.charAt(9) == 'T');
				setViewFiltered(statusValue.charAt(10) == 'T');
				setViewDFP(false);
			}
			else if (statusValue.length() == 12) {
				Boolean[] priorities = new Boolean[] {statusValue.charAt(0) == 'T', statusValue.charAt(1) == 'T', statusValue.charAt(2) == 'T', statusValue.charAt(3) == 'T', statusValue.charAt(4) == 'T', statusValue.charAt(5) == 'T'};
				setViewPriority(priorities);

				Boolean[] predictions = new Boolean[] {true, true, true, true, true, true, true, true};
				setViewPrediction(predictions);

				setViewInvalid(statusValue.charAt(6) == 'T');
				setViewIgnore(statusValue.charAt(7) == 'T');
				setViewResolved(statusValue.charAt(8) == 'T');
				setViewTODO(statusValue.charAt(9) == 'T');
				setViewFiltered(statusValue.charAt(10) == 'T');
				setViewDFP(statusValue.charAt(11) == 'T');
			}
			else if (statusValue.length() == 17) {
				// Seventeen characters carry five prediction flags: characters 6 to 10 go to
				// prediction slots 0, 2, 3, 5 and 7, and slots 1, 4 and 6 are set true.
				Boolean[] priorities = new Boolean[] {statusValue.charAt(0) == 'T',statusValue.charAt(1) == 'T', statusValue.charAt(2) == 'T', statusValue.charAt(3) == 'T', statusValue.charAt(4) == 'T', statusValue.charAt(5) == 'T'};
				setViewPriority(priorities);

				Boolean[] predictions = new Boolean[] {statusValue.charAt(6) == 'T', true, statusValue.charAt(7) == 'T', statusValue.charAt(8) == 'T', true, statusValue.charAt(9) == 'T', true, statusValue.charAt(10) == 'T'};
				setViewPrediction(predictions);

				setViewInvalid(statusValue.charAt(11) == 'T');
				setViewIgnore(statusValue.charAt(12) == 'T');
				setViewResolved(statusValue.charAt(13) == 'T');
				setViewTODO(statusValue.charAt(14) == 'T');
				setViewFiltered(statusValue.charAt(15) == 'T');
				setViewDFP(statusValue.charAt(16) == 'T');
			}
			else if (statusValue.length() == 18) {
				Boolean[] priorities = new Boolean[] {statusValue.charAt(0) == 'T',statusValue.charAt(1) == 'T', statusValue.charAt(2) == 'T', statusValue.charAt(3) == 'T', statusValue.charAt(4) == 'T', statusValue.charAt(5) == 'T'};
				setViewPriority(priorities);

				// Eighteen characters add a sixth prediction flag. Characters 10 and 11 map to
				// slots 7 and 6, in that crossed order, and slots 1 and 4 stay true.
				Boolean[] predictions = new Boolean[] {statusValue.charAt(6) == 'T', true, statusValue.charAt(7) == 'T', statusValue.charAt(8) == 'T', true, statusValue.charAt(9) == 'T', statusValue.charAt(11) == 'T', statusValue.charAt(10) == 'T'};
				setViewPrediction(predictions);

				setViewInvalid(statusValue.charAt(12) == 'T');
				setViewIgnore(statusValue.charAt(13) == 'T');
				setViewResolved(statusValue.charAt(14) == 'T');
				setViewTODO(statusValue.charAt(15) == 'T');
				setViewFiltered(statusValue.charAt(16) == 'T');
				setViewDFP(statusValue.charAt(17) == 'T');
			}
			else if (statusValue.length() == 19) {
				Boolean[] priorities = new Boolean[] {statusValue.charAt(0) == 'T',statusValue.charAt(1) == 'T', statusValue.charAt(2) == 'T', statusValue.charAt(3) == 'T', statusValue.charAt(4) == 'T', statusValue.charAt(5) == 'T'};
				setViewPriority(priorities);

				// Nineteen characters add slot 4 as well, leaving only slot 1 fixed at true.
				// Characters 11 and 12 again map to slots 7 and 6.
				Boolean[] predictions = new Boolean[] {statusValue.charAt(6) == 'T', true, statusValue.charAt(7) == 'T', statusValue.charAt(8) == 'T', statusValue.charAt(9) == 'T', statusValue.charAt(10) == 'T', statusValue.charAt(12) == 'T', statusValue.charAt(11) == 'T'};
				setViewPrediction(predictions);

				setViewInvalid(statusValue.charAt(13) == 'T');
				setViewIgnore(statusValue.charAt(14) == 'T');
				setViewResolved(statusValue.charAt(15) == 'T');
				setViewTODO(statusValue.charAt(16) == 'T');
				setViewFiltered(statusValue.charAt(17) == 'T');
				setViewDFP(statusValue.charAt(18) == 'T');
			}
			else if (statusValue.length() == 20) {
				// current layout: 6 priorities, 8 predictions, 6 views
				Boolean[] priorities = new Boolean[] {statusValue.charAt(0) == 'T',statusValue.charAt(1) == 'T', statusValue.charAt(2) == 'T', statusValue.charAt(3) == 'T', statusValue.charAt(4) == 'T', statusValue.charAt(5) == 'T'};
				setViewPriority(priorities);

				Boolean[] predictions = new Boolean[] {statusValue.charAt(6) == 'T', statusValue.charAt(7) == 'T', statusValue.charAt(8) == 'T', statusValue.charAt(9) == 'T', statusValue.charAt(10) == 'T', statusValue.charAt(11) == 'T', statusValue.charAt(12) == 'T', statusValue.charAt(13) == 'T'};
				setViewPrediction(predictions);

				setViewInvalid(statusValue.charAt(14) == 'T');
				setViewIgnore(statusValue.charAt(15) == 'T');
				setViewResolved(statusValue.charAt(16) == 'T');
				setViewTODO(statusValue.charAt(17) == 'T');
				setViewFiltered(statusValue.charAt(18) == 'T');
				setViewDFP(statusValue.charAt(19) == 'T');
			}
		}
	}

	/**
	 * Copies every field into a fresh ScanFilterFacade. The priority and prediction values passed
	 * are this filter's own arrays, not copies made here.
	 */
	public ScanFilterFacade getFacade() {
		ScanFilterFacade facade = new ScanFilterFacade();

		facade.setDetail(this.getDetail());
		facade.setDetailMatches(this.getDetailMatches());
		facade.setLineText(this.getLineText());
		facade.setLineTextMatches(this.getLineTextMatches());
		facade.setLocation(this.getLocation());
		facade.setLocationMatches(this.getLocationMatches());
		facade.setName(this.getName());
		facade.setViewPriority(this.getViewPriority());
		facade.setViewPrediction(this.getViewPrediction());
		facade.setViewFiltered(this.getViewFiltered());
		facade.setViewIgnore(this.getViewIgnore());
		facade.setViewInvalid(this.getViewInvalid());
		facade.setViewResolved(this.getViewResolved());
		facade.setViewTODO(this.getViewTODO());
		facade.setViewDFP(this.getViewDFP());

		return facade;
	}

	/**
	 * Creates the 'status' portion of the QUERY
	 * 
	 * @param scanFilter
	 * @return
	 */
	public static String getScanStatusQuery(ScanFilter scanFilter) {
		StringBuilder buf = new StringBuilder();

		if (scanFilter != null) {
			Boolean[] priorities = scanFilter.getViewPriority();
			Boolean[] predictions = scanFilter.getViewPrediction();

			// see if there are active priorities to view
			boolean doActive = false;
			// Active results are included only if at least one priority is on. Each element must
			// be non-null, because |= unboxes it.
			for (Boolean pri : priorities)
				doActive |= pri;				
			if (doActive) {
				buf.append("r.status = 'active'");

				// See if there are specific priorities to view
				String priorityStr = getScanStatusPriorityQuery(priorities);
				// This point is reached only after the loop above has walked the array, so
				// priorities is non-null and this string is never null here.
				if (priorityStr != null) {
					buf.append(" and (");
					buf.append(priorityStr);
					buf.append(")");
				}

				// see if there are specific predictions to view
				if (predictions != null) {
					// Each excluded prediction adds an and-clause to the active branch. Because
					// and binds tighter than or, these clauses narrow only the active results, not
					// the other statuses added below.
					if (predictions[0] == false) {
						buf.append(" and r.prediction != 'T'");
					}
					if (predictions[1] == false) {
						buf.append(" and r.prediction != 'P'");
					}
					if (predictions[2] == false) {
						buf.append(" and r.prediction != 'ML True'");
					}
					if (predictions[3] == false) {
						buf.append(" and r.prediction != 'ML NULL'");
					}
					if (predictions[4] == false) {
						buf.append(" and r.prediction != '-'");
					}
					if (predictions[5] == false) {
						buf.append(" and r.prediction != 'F'");
					}
					if(predictions[6] == false){
						buf.append(" and r.prediction != 'DFP'");
					}
					if(predictions[7] == false){
						buf.append(" and r.prediction != 'ML False'");
					}
				}
			}
			// Each chosen status becomes an or-alternative, and the length check only avoids a
			// leading or when the active branch was skipped. If nothing at all is chosen, the
			// buffer stays empty and no status restriction is added.
			if (scanFilter.getViewTODO()) {
				if (buf.length() > 0 )
					buf.append(" or ");
				buf.append("r.status = 'todo'");
			}
			
			if(scanFilter.getViewDFP()){
				if (buf.length() > 0 )
					buf.append(" or ");
				buf.append("r.status = 'dfp'");
			}

			if (scanFilter.getViewResolved()) {
				if (buf.length() > 0 )
					buf.append(" or ");
				buf.append("r.status = 'resolved'");
			}
			if (scanFilter.getViewIgnore()) {
				if (buf.length() > 0 )
					buf.append(" or ");
				buf.append("r.status = 'ignore'");
			}
			if (scanFilter.getViewInvalid()) {
				if (buf.length() > 0 )
					buf.append(" or ");
				buf.append("r.status = 'invalid'");
			}
			if (scanFilter.getViewFiltered()) {
				if (buf.length() > 0 )
					buf.append(" or ");
				buf.append("r.status = 'filtered'");
			}
		} else 
			buf.append("r.status = 'active'"); //  default to active

		// The parentheses keep the or-alternatives together when the fragment is joined with and.
		if (buf.length() > 0 ) {
			buf.insert(0, " and (");
			buf.append(")");
		}

		// A null filter has no text criteria, so the status clause is returned on its own.
		if (scanFilter == null)
			return buf.toString();

		// add filters
		StringBuilder filterBuf = new StringBuilder();
		String location = scanFilter.getLocation();
		// Blank or whitespace-only criteria are skipped, but a criterion that is kept is matched
		// untrimmed.
		if (location != null && location.trim().length() > 0) 
			getLikeExpression(filterBuf, "r.scanResultFile.path", location, scanFilter.getLocationMatches());

		String detail = scanFilter.getDetail();
		if (detail != null && detail.trim().length() > 0) 
			getLikeExpression(filterBuf, "r.detail", detail, scanFilter.getDetailMatches());

		String lineText = scanFilter.getLineText();
		if (lineText != null && lineText.trim().length() > 0) 
			getLikeExpression(filterBuf, "r.lineText", lineText, scanFilter.getLineTextMatches());

		// Text criteria form their own parenthesized and-group, so a result must meet every given
		// criterion as well as the status clause.
		if (filterBuf.length() > 0){
			filterBuf.insert(0, " and (");
			filterBuf.append(")");
			buf.append(filterBuf);
		}

		return buf.toString();
	}

	/**
	 * Appends one like-comparison of element against value, joined to earlier ones with and.
	 * CONTAINS wraps the value in %, STARTS_WITH appends %, ENDS_WITH prepends it, and other modes
	 * such as EXACT add no wildcard. For example CONTAINS with value a'b on r.detail gives
	 * "r.detail like '%a''b%'". Any % or _ already in value passes through and acts as a like
	 * wildcard.
	 */
	private static void getLikeExpression (StringBuilder buf, String element, String value, int match) {
		ScanFilterMatches matcher = ScanFilterMatches.getType(match);

		if (buf.length() > 0)
			buf.append(" and ");

		// The lowercase translation only applies with AS_IS specifier,
		// so that the match is not case sensitive.
		if (matcher == ScanFilterMatches.AS_IS) {
			// The lower( opened here is closed by the parenthesis appended after the closing
			// quote.
			buf.append("lower(" + element + ")");
			buf.append(" like lower('");
		}
		else {
			buf.append(element);
			buf.append(" like '");
		}
		if (matcher == ScanFilterMatches.CONTAINS || matcher == ScanFilterMatches.ENDS_WITH)
			buf.append("%");
		// escape quotes so the value stays inside the string literal
		buf.append(value.replace("'", "''"));
		if (matcher == ScanFilterMatches.CONTAINS || matcher == ScanFilterMatches.STARTS_WITH)
			buf.append("%");
		buf.append("'");
		if (matcher ==  ScanFilterMatches.AS_IS)
			buf.append(")");
	}

	/**
	 * Gets the query string representing the priorities to view
	 * 
	 * @param priorities
	 * @return
	 */
	public static String getScanStatusPriorityQuery(Boolean[] priorities) {
		// Each true slot at index i adds "r.priority = i", and "r.priority = null" is always
		// added, so results without a priority are kept whenever this clause is used. For {true,
		// false, true, false, false, false} the result is "r.priority = 0 or r.priority = 2 or
		// r.priority = null". A null array returns null.
		if (priorities == null)
			return null;

		StringBuilder buf = new StringBuilder();
		int value = 0;
		for (Boolean pri : priorities) {
			if (pri) {		
				if (buf.length() > 0 )
					buf.append(" or ");
				buf.append("r.priority = " + value);
			}
			value++;
		}
		if (buf.length() > 0 )
			buf.append(" or ");
		buf.append("r.priority = null");

		return buf.toString();
	}

	/**
	 * Gets a string representing the active priorities to view
	 * 
	 * @param priorities
	 * @return
	 */
	public static String getScanStatusPriorityString(Boolean[] priorities) {
		// Index 0 is labelled C and the others by their index, so {true, false, true, true, true,
		// true} gives "C,2,3,4,5". A null array, an empty array or one with every slot on gives
		// "all", and all slots off gives an empty string.
		if (priorities == null) {
			return "all";
		}

		StringBuilder buf = new StringBuilder();
		int added = 0;
		int value = 0;
		for (Boolean pri : priorities) {
			if (pri) {		
				added++;
				if (buf.length() > 0 )
					buf.append(",");
				if (value == 0)
					buf.append("C");
				else
					buf.append("" + value);
			}
			value++;
		}
		if (added == priorities.length)
			return "all";
		else
			return buf.toString();
	}

	/**
	 * Updates the predictions to be either the supplied predictions or the default for predicted active strings.
	 * 
	 * @param predictions
	 * @return
	 */
	public static Boolean[] updateScanStatusPredictionsForPredictedActive(Boolean[] predictions) {
		// The input is cloned, so the caller's array is not changed, and a null input starts from
		// all true. Either way slots 5, 6 and 7 end false, and the array must have at least eight
		// entries.
		Boolean[] results = null;
		if (predictions == null)
			results = createTruePredictions();			
		else
			results = predictions.clone();

		// Force Filtered, DFP and ML False to false
		//
		results[5] = false;
		results[6] = false;
		results[7] = false;
		return results;
	}

	/**
	 * Creates an array of TRUE predictions
	 * 
	 * @return
	 */
	public static Boolean[] createTruePredictions() {
		// Returns a new array on each call, so callers may modify it freely.
		Boolean[] predictions = new Boolean[] {true, true, true, true, true, true, true, true};

		return predictions;
	}

	public static String getScanStatusPredictionQuery(Boolean[] predictions) {
		StringBuilder buf = new StringBuilder();

		Boolean[] pre = null;
		// Only a null argument gets the predicted-active defaults; a supplied array is used as
		// given, so its F, DFP and ML False slots are not forced off. With null the result is "
		// and r.prediction != 'F' and r.prediction != 'DFP' and r.prediction != 'ML False'".
		if (predictions == null)
			pre = updateScanStatusPredictionsForPredictedActive(predictions);
		else
			pre = predictions.clone();

		// predictions
		if (pre[0] == false) {
			buf.append(" and r.prediction != 'T'");
		}
		if (pre[1] == false) {
			buf.append(" and r.prediction != 'P'");
		}
		if (pre[2] == false) {
			buf.append(" and r.prediction != 'ML True'");
		}
		if (pre[3] == false) {
			buf.append(" and r.prediction != 'ML NULL'");
		}
		if (pre[4] == false) {
			buf.append(" and r.prediction != '-'");
		}
		if (pre[5] == false) {
			buf.append(" and r.prediction != 'F'");
		} 
		if(pre[6] == false) {			
			buf.append(" and r.prediction != 'DFP'");
		}
		if(pre[7] == false) {			
			buf.append(" and r.prediction != 'ML False'");
		}
		return buf.toString();
	}

	/**
	 * Gets a string representation of the active scan results to view
	 * 
	 * @param predictions
	 * @return
	 */
	public static String getScanStatusPredictionString(Boolean[] predictions) {
		// Labels are listed with - first, then T, P, ML True, ML NULL, F, DFP and ML False, which
		// differs from the index order.
		StringBuilder buf = new StringBuilder();

		if (predictions == null) {
			return "default";
		}

		// predictions
		int added = 0;
		if (predictions[4]) {
			added++;
			if (buf.length() > 0)
				buf.append(",");
			buf.append("-");
		}
		if (predictions[0]) {
			added++;
			if (buf.length() > 0)
				buf.append(",");
			buf.append("T");
		}
		if (predictions[1]) {
			added++;
			if (buf.length() > 0)
				buf.append(",");
			buf.append("P");
		}
		if (predictions[2]) {
			added++;
			if (buf.length() > 0)
				buf.append(",");
			buf.append("ML True");
		}
		if (predictions[3]) {
			added++;
			if (buf.length() > 0)
				buf.append(",");
			buf.append("ML NULL");
		}
		if (predictions[5]) {
			added++;
			if (buf.length() > 0)
				buf.append(",");
			buf.append("F");
		}
		if (predictions[6]) {
			added++;
			if (buf.length() > 0)
				buf.append(",");
			buf.append("DFP");
		}
		if (predictions[7]) {
			added++;
			if (buf.length() > 0)
				buf.append(",");
			buf.append("ML False");
		}
		// "default" means exactly slots 0 to 4 on and slots 5, 6 and 7 off, the same set
		// updateScanStatusPredictionsForPredictedActive produces. As an example, all true except
		// slot 6 gives "-,T,P,ML True,ML NULL,F,ML False".
		if (added == predictions.length)
			return "all";
		else if (added == predictions.length - 3 && !predictions[5] && !predictions[6] && !predictions[7])
			return "default";			
		else
			return buf.toString();
	}
	
	/**
	 * Reads the template, parses it with a DOM parser, converts the tree to JDOM and builds one
	 * filter for each direct child of the root named filter; other children and deeper elements
	 * are ignored. A missing template is logged and yields an empty list.
	 */
	public static List <ScanFilter> createFiltersFromTemplate() {		
		List <ScanFilter> filters = new ArrayList<ScanFilter> ();

	try {
		String content = GIUtilities.getTemplateFileAsString(SCAN_FILTER_TEMPLATE_FILE);
		if(content == null)
		{
			GyzrLogger.getLogger(ScanFilter.class).error("Unable to create scan filters from template");
			return filters;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware (true);
		// setFeature throws if the parser does not support a feature name, which lands in the
		// catch below and yields an empty list. External general and parameter entities are turned
		// off, and entity references are not expanded.
		dbf.setFeature("http://apache.org/xml/features/allow-java-encodings", true);           
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setExpandEntityReferences(false);

		DocumentBuilder builder = dbf.newDocumentBuilder();
		// String.getBytes encodes with the platform default charset, so the parser receives bytes
		// in that charset.
		ByteArrayInputStream baos = new ByteArrayInputStream(content.getBytes());
		Document doc = builder.parse(baos);

		DOMBuilder jDomBuilder = new DOMBuilder();
		org.jdom.Document document = jDomBuilder.build(doc);
		
		List <Element> filterList = document.getRootElement().getChildren();		
		for(Element item : filterList) {
			if (item.getName().equals("filter")) {
				ScanFilter filter = new ScanFilter(item);
				filters.add(filter);
			}
		}
	}
	catch(Exception e) {
		// Any parsing or construction failure is logged and the filters built so far are returned,
		// so the list may be partial rather than empty.
		GyzrLogger.getLogger(ScanFilter.class).error("Unable to create scan filters from template", e);
	}
    
    return filters;
	}
}
