/*
 * Runs a full scan or a rescan of a file list for one ScanConfiguration, and reports progress and
 * failures to observers through reportStatus. Both entry points follow the same order. They refuse
 * when none of the four rule types is enabled, create a fresh ScanController wired to the
 * observer, and reload ruleset info. They then build a ScanData in setScanParameters and call the
 * controller's assess with System.out and System.err pointed at a discarding stream. The
 * controller, the saved original streams and the final state are kept in fields, so getState,
 * getOut, getErr and setCancelled refer to the most recent run.
 */
package com.talmerel.scanner.investigator;

import com.talmerel.CoreMessages;
import com.talmerel.database.hibernate.util.ProjectDao;
import com.talmerel.scanner.util.GIUtilities;
import com.talmerel.scanner.util.GObservable;
import com.talmerel.scanner.util.GyzrLogger;
import com.talmerel.scanner.util.MemoryWarningSystem;
import com.talmerel.scanner.util.ScanConfiguration;
import com.talmerel.scanner.util.ScanData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Observer;
import java.util.Vector;

public class ScanExecutor extends GObservable {
  /**
   * Hold the streams that were in System.out and System.err before the last redirect; they stay
   * set after the originals are restored, so getOut and getErr keep returning them.
   */
  private PrintStream origOut = null;
  private PrintStream origErr = null;
  private final Observer observer;
  private final ScanConfiguration scanConfig;
  /**
   * Replaced by a new instance at the start of each run that passes the rule-type check; it is
   * null until then, which setCancelled checks for.
   */
  ScanController controller = null;
  /**
   * Starts as finished-with-error and is overwritten from the controller only after assess returns
   * normally, so a run that fails or stops early leaves the previous value in place.
   */
  private ScanController.ScanExecutionStatus state = ScanController.ScanExecutionStatus.SCAN_FINISHED_WITH_ERROR;

  public ScanExecutor(Observer observer, ScanConfiguration scanConfig) {
    this.observer = observer;
    this.scanConfig = scanConfig;
  }

  /**
   * Returns false when no rule type is enabled, when the scan data cannot be built, or when
   * anything is thrown. It returns true once assess returns, whatever state the controller
   * records, so callers should also read getState. Here the ruleset is always fetched through
   * GIUtilities, because true is passed to setScanParameters.
   */
  public boolean executeScan(boolean doForce, boolean failOnFirstError) {
    // With all four flags false nothing would be checked, so a warning is reported and no
    // controller is created.
    if (!scanConfig.getEmbeddedStrings() && !scanConfig.getUnsafeMethods() && !scanConfig.getGeneralPatterns()
        && !scanConfig.getImageReferences()) {
      reportStatus(
          CoreMessages.format(CoreMessages.getString(
              "com.talmerel.scanner.investigator.ScanExecutor.SCAN0HA_345"),
                  scanConfig.getScanName()),
          scanConfig.getScanName(),
          GObservable.GObservableReportStatus.WARNING, false);
      return false;
    }

    controller = new ScanController();
    controller.addObserver(observer);
    ScanData scanParams = null;

    try {

      scanConfig.reloadRulesetInfo(false);

      reportStatus(CoreMessages.format(
          CoreMessages.getString("com.talmerel.scanner.investigator.ScanExecutor.RETRIEV_346"),
          scanConfig.getRuleSetName()), scanConfig.getScanName(),
          GObservable.GObservableReportStatus.INFO, false);

      // Set up the scan parameters
      if ((scanParams = setScanParameters(scanConfig, true, doForce)) == null) {
        // setScanParameters has already reported the cause, so this only returns; the streams have
        // not been redirected yet.
        return false;
      }
      reportStatus(CoreMessages.format(
          CoreMessages.getString("com.talmerel.scanner.investigator.ScanExecutor.GLOBALY_347"),
          scanConfig.getScanName()),
          scanConfig.getScanName(), GObservable.GObservableReportStatus.INFO, false);

      // Redirect stdout and stderr during scan execution
      origOut = System.out;
      // Saved before redirection so the finally block can put them back, and so getOut and getErr
      // can reach the real console while output is suppressed.
      origErr = System.err;

      // The nested try-with-resources close the PrintStream, the filter and the buffer in reverse
      // order. The finally block restores the originals after they close, and also when assess
      // throws.
      try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream()) {
        try (FilteredStream filteredStream = new FilteredStream(byteStream)) {
          try (PrintStream printStream = new PrintStream(filteredStream)) {
            // Set the PrintStream
            System.setOut(printStream);
            // Stdout and stderr share one sink, and FilteredStream drops array writes, so text
            // printed during assess is discarded rather than collected.
            System.setErr(printStream);

            controller.assess(scanConfig, scanParams, true, failOnFirstError);
          }
        }
      } finally {
        System.setOut(origOut);
        System.setErr(origErr);
      }

    } catch (Throwable tErr) {
      // For OutOfMemoryError, hedge data is freed before any reporting, and this branch makes no
      // logger call. ThreadDeath and other throwables are logged with their stack trace, then two
      // FATAL reports follow, the last with true as its final argument.
      if (tErr instanceof OutOfMemoryError) {
        MemoryWarningSystem.getInstance().freeHedgeData();
        reportStatus(CoreMessages.getString(
            "com.talmerel.scanner.investigator.ScanExecutor.GLOBALY_348"),
            scanConfig.getScanName(), GObservable.GObservableReportStatus.OUT_OF_MEMORY, true);
      } else if (tErr instanceof ThreadDeath) {
        GyzrLogger.getLogger(this.getClass()).fatal(CoreMessages.getString(
            "com.talmerel.scanner.investigator.ScanExecutor.GLOBALY_349"), tErr);
        reportStatus(CoreMessages.getString(
            "com.talmerel.scanner.investigator.ScanExecutor.GLOBALY_350"),
            scanConfig.getScanName(), GObservable.GObservableReportStatus.FATAL, false);
        reportStatus(CoreMessages.getString(
            "com.talmerel.scanner.investigator.ScanExecutor.PLEASEC_351"),
            scanConfig.getScanName(), GObservable.GObservableReportStatus.FATAL, true);
      } else {
        GyzrLogger.getLogger(this.getClass()).error(
            CoreMessages.getString("com.talmerel.scanner.investigator.ScanExecutor.GLOBALY_348"),
            tErr);
        reportStatus(CoreMessages.getString(
            "com.talmerel.scanner.investigator.ScanExecutor.GLOBALY_352"),
            scanConfig.getScanName(), GObservable.GObservableReportStatus.FATAL, false);
        reportStatus(CoreMessages.getString(
            "com.talmerel.scanner.investigator.ScanExecutor.PLEASEC_351"),
            scanConfig.getScanName(), GObservable.GObservableReportStatus.FATAL, true);
      }
      return false;
    }

    if (controller != null) {
      state = controller.getState();
    }
    return true;
  }

  /**
   * Rescans only the given files. A null or empty list returns true at once, before the rule-type
   * check, leaving controller and state as they were. doReloadServerConfig decides where the
   * ruleset comes from, and unlike executeScan no progress messages are reported before assess.
   */
  public boolean executeRescan(Vector<File> fileList, boolean doIncremental,
      boolean doReloadServerConfig, boolean doForce) {
    if (null == fileList || fileList.size() == 0) {
      return true;
    }

    if (!scanConfig.getEmbeddedStrings() && !scanConfig.getUnsafeMethods() && !scanConfig.getGeneralPatterns()
        && !scanConfig.getImageReferences()) {
      reportStatus(
          CoreMessages.format(CoreMessages.getString(
              "com.talmerel.scanner.investigator.ScanExecutor.SCAN0HA_345"),
                  scanConfig.getScanName()),
          scanConfig.getScanName(),
          GObservable.GObservableReportStatus.WARNING, false);
      return false;
    }

    controller = new ScanController();
    controller.addObserver(observer);
    ScanData scanParams = null;

    try {

      scanConfig.reloadRulesetInfo(false);

      if ((scanParams = setScanParameters(scanConfig, doReloadServerConfig, doForce)) == null) {
        return false;
      }

      // Redirect stdout and stderr during scan execution
      origOut = System.out;
      origErr = System.err;

      try (ByteArrayOutputStream byteStream = new ByteArrayOutputStream()) {
        try (FilteredStream filteredStream = new FilteredStream(byteStream)) {
          try (PrintStream printStream = new PrintStream(filteredStream)) {
            // Set the PrintStream
            System.setOut(printStream);
            System.setErr(printStream);
            // This overload receives the file list, passes false where executeScan passes true,
            // and puts doIncremental last.
            controller.assess(scanConfig, fileList, scanParams, false, doIncremental);
          }
        }
      } finally {
        System.setOut(origOut);
        System.setErr(origErr);
      }

    } catch (Throwable tErr) {
      // Same error handling as executeScan, so a change to one branch belongs in both methods.
      if (tErr instanceof OutOfMemoryError) {
        MemoryWarningSystem.getInstance().freeHedgeData();
        reportStatus(CoreMessages.getString(
            "com.talmerel.scanner.investigator.ScanExecutor.GLOBALY_348"),
            scanConfig.getScanName(), GObservable.GObservableReportStatus.OUT_OF_MEMORY, true);
      } else if (tErr instanceof ThreadDeath) {
        GyzrLogger.getLogger(this.getClass()).fatal(CoreMessages.getString(
            "com.talmerel.scanner.investigator.ScanExecutor.GLOBALY_349"), tErr);
        reportStatus(CoreMessages.getString(
            "com.talmerel.scanner.investigator.ScanExecutor.GLOBALY_350"),
            scanConfig.getScanName(), GObservable.GObservableReportStatus.FATAL, false);
        reportStatus(CoreMessages.getString(
            "com.talmerel.scanner.investigator.ScanExecutor.PLEASEC_351"),
            scanConfig.getScanName(), GObservable.GObservableReportStatus.FATAL, true);
      } else {
        GyzrLogger.getLogger(this.getClass()).error(
            CoreMessages.getString("com.talmerel.scanner.investigator.ScanExecutor.GLOBALY_348"),
            tErr);
        reportStatus(CoreMessages.getString(
            "com.talmerel.scanner.investigator.ScanExecutor.GLOBALY_352"),
            scanConfig.getScanName(), GObservable.GObservableReportStatus.FATAL, false);
        reportStatus(CoreMessages.getString(
            "com.talmerel.scanner.investigator.ScanExecutor.PLEASEC_351"),
            scanConfig.getScanName(), GObservable.GObservableReportStatus.FATAL, true);
      }
      return false;
    }

    if (controller != null) {
      state = controller.getState();
    }
    return true;
  }

  /**
   * Meaningful only after a successful run; before any run, or after a failed one, it returns the
   * default or the previous value.
   */
  public ScanController.ScanExecutionStatus getState() {
    return state;
  }

  /** Set the data object with all the information needed for the scan */
  private ScanData setScanParameters(ScanConfiguration scanConfig, boolean doRetrieveServerConfig,
      boolean doForce) {
    // Returns null on any failure after reporting it, and both callers treat null as an abort.
    ScanData scanParams = new ScanData();

    scanParams.setForceScan(doForce);
    String scanName = scanConfig.getScanName();

    // The outer catch turns any exception or error, including those from ProjectDao and
    // GIUtilities, into a reported error and a null result.
    try {
      // get the ruleset that will be applied to the scan
      if (doRetrieveServerConfig) {
        // With true, the ruleset is loaded by id through GIUtilities. Otherwise it is taken from
        // the user returned by LoginExecutor.getUser(), and an exception there falls into the
        // outer catch.
        scanParams.setRulesetData(GIUtilities.loadRulesetData(scanConfig.getRuleSetId()));
      } else {
        scanParams.setRulesetData(LoginExecutor.getUser().getRuleset(scanConfig.getRuleSetId()));
      }

      String basePath = ProjectDao.getBasePath(scanConfig.getProjectName());

      // Both branches set the same fields. The normal scan also falls back to the project base
      // path when no scan items exist, and builds the banner URL from a fixed path.
      if (!scanConfig.getDiagnosticScan()) {
        ArrayList<String> sources = ProjectDao.getScanItems(scanConfig.getProjectName(),
            scanConfig.getScanName());

        // set the source directories to scan
        if (sources.size() == 0) {
          // Example: a project with no stored scan items is scanned from its base path alone, and
          // an INFO message reports this.
          sources.add(ProjectDao.getBasePath(scanConfig.getProjectName()));

          reportStatus(CoreMessages.getString(
              "com.talmerel.scanner.investigator.ScanExecutor.SCANPAT_353"),
              scanConfig.getScanName(), GObservable.GObservableReportStatus.INFO, false);
        }

        scanParams.setSourcePaths(GIUtilities.sourcesToArray(sources,
            ProjectDao.getBasePath(scanConfig.getProjectName())));

        // assign the scan a name
        scanParams.setScanName(scanName);

        scanParams.setBaseDirectory(basePath);

        try {
          // The URL is the server URL plus a fixed suffix. A MalformedURLException, for instance
          // when getServerUrl returns text without a protocol, is both reported and logged, and
          // the method returns null.
          scanParams.setReportImageUrl(new URL(
              GIUtilities.getServerUrl() + "/scanner/images/rptBanner.gif"));
        } catch (MalformedURLException urlE) {
          String msg = CoreMessages.getString(
              "com.talmerel.scanner.investigator.ScanExecutor.GLOBALY_354");
          reportStatus(msg, scanConfig.getScanName(),
              GObservable.GObservableReportStatus.ERROR, false);
          GyzrLogger.getLogger(this.getClass()).error(msg);
          return null;
        }
      } else { // else diagnostic scan
        // Diagnostic scans use the stored scan items as they are, even when the list is empty.
        ArrayList<String> sources = ProjectDao.getScanItems(scanConfig.getProjectName(), scanName);
        scanParams.setSourcePaths(GIUtilities
            .sourcesToArray(sources, ProjectDao.getBasePath(scanConfig.getProjectName())));
        scanParams.setScanName(scanName);
        scanParams.setBaseDirectory(basePath);

        try {
          // Here the path suffix comes from the message resources, and a malformed URL is reported
          // but not logged.
          scanParams.setReportImageUrl(new URL(GIUtilities.getServerUrl()
              + CoreMessages.getString("com.talmerel.scanner.investigator.ScanExecutor.SCANNER_355")));
        } catch (MalformedURLException urlE) {
          reportStatus(CoreMessages.getString(
              "com.talmerel.scanner.investigator.ScanExecutor.GLOBALY_354"),
              scanConfig.getScanName(), GObservable.GObservableReportStatus.ERROR, false);
          return null;
        }
      }
    } catch (Throwable tErr) {
      if (tErr instanceof OutOfMemoryError) {
        MemoryWarningSystem.getInstance().freeHedgeData();
        reportStatus(CoreMessages.getString(
            "com.talmerel.scanner.investigator.ScanExecutor.GLOBALY_348"),
            scanConfig.getScanName(), GObservable.GObservableReportStatus.OUT_OF_MEMORY, true);
      } else {
        reportStatus(CoreMessages.getString(
            "com.talmerel.scanner.investigator.ScanExecutor.GLOBALY_356") + scanName,
            scanConfig.getScanName(), GObservable.GObservableReportStatus.ERROR, true);
      }
      return null;
    }

    return scanParams;
  }

  /**
   * Sink for the redirected System streams. Both array-based write methods are empty, so
   * PrintStream's text never reaches the wrapped buffer. The single-byte write(int) is not
   * overridden and still passes through, and whatever arrives is dropped when the buffer closes.
   */
  static class FilteredStream extends FilterOutputStream {
    public FilteredStream(OutputStream aStream) {
      super(aStream);
    }

    @Override
    public void write(byte b[]) throws IOException {
    }

    @Override
    public void write(byte b[], int off, int len) throws IOException {
    }
  }

  /**
   * Returns the stream saved by the latest run, or the current System.out before any run; during a
   * run this is the console, not the discarding stream.
   */
  public PrintStream getOut() {
    // returns the original STDOUT
    return (origOut != null) ? origOut : System.out;
  }

  /**
   * Same rule as getOut, applied to stderr.
   */
  public PrintStream getErr() {
    // returns the original STDERR
    return (origErr != null) ? origErr : System.err;
  }

  /**
   * Does nothing before the first run passes the rule-type check; after that it forwards to the
   * controller of the latest run, which may already have finished.
   */
  public void setCancelled(boolean cancel) {
    if (controller == null) {
      return;
    }
    controller.setCancelled(cancel);
  }

  public ScanConfiguration getScanConfiguration() {
    return scanConfig;
  }
}
