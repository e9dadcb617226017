/*
 * Builds and drives the OpenOCD page of a GDB-server launch configuration. The page has SWT/JFace
 * widgets for the server command and options, the scripting mode, the connection interface and
 * frequency, reset and debug modes, a break cross-trigger matrix and a table of shareable probes.
 * setDefaults writes default attributes, initializeFrom copies attributes into the widgets while
 * isInitializationOnGoing masks the script-path listener, and performApply writes the widgets
 * back; getConfigurationErrorMsg validates them. Most widget events end in refreshLaunchDialog,
 * which schedules the debugger tab's update job. The server-side overrides resolve and generate
 * the script, build the OpenOCD argument list and pick a shared probe before start; createControl
 * must run before any method that touches the widgets it builds.
 */
package com.st.stm32cube.ide.mcu.debug.openocd;

import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.ide.common.utils.files.FileUtils;
import com.st.stm32cube.ide.mcu.debug.MCUDebugPlugin;
import com.st.stm32cube.ide.mcu.debug.UiMessages;
import com.st.stm32cube.ide.mcu.debug.launch.device.AbstractDebugHardware;
import com.st.stm32cube.ide.mcu.debug.launch.ui.BreakCrossTriggeringMatrix;
import com.st.stm32cube.ide.mcu.debug.launch.ui.IDebuggerTab;
import com.st.stm32cube.ide.mcu.debug.launch.ui.TabHelper;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.generator.IMxUOpenOCDCmdGenerator;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.generator.IMxUOpenOCDScriptGenerator;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.generator.MCUOpenOCDCmdGenerator;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.generator.MCUOpenOCDScriptGenerator;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.interpreter.IMxUOpenOCDScriptInterpreter;
import com.st.stm32cube.ide.mcu.debug.openocd.engine.interpreter.MCUOpenOCDScriptInterpreter;
import com.st.stm32cube.ide.mcu.debug.openocd.setup.MCUDebugOpenOCDCommonSetupManager;
import com.st.stm32cube.ide.mcu.debug.openocd.setup.MCUDebugOpenOCDSetupManagerFactory;
import com.st.stm32cube.ide.mcu.debug.openocd.variables.IMxUOpenOCDEnvironmentVariableResolver;
import com.st.stm32cube.ide.mcu.debug.openocd.variables.MCUOpenOCDEnvironmentVariableResolver;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.ManagerSTLinkClient;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.STLinkTcpClient;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer.ManagerSTLinkCheckboxTableViewer;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer.model.STLinkModel;
import com.st.stm32cube.ide.mcu.debug.stlinkclient.ui.tableviewer.model.STLinkModelProvider;
import com.st.stm32cube.ide.mcu.externaltools.MCUExternalToolsPlugin;
import com.st.stm32cube.ide.mcu.ide.core.TargetHelper;
import com.st.stm32cube.ide.mcu.productdb.core.Board;
import com.st.stm32cube.ide.mcu.productdb.core.Cpu;
import com.st.stm32cube.ide.mcu.productdb.core.DebugDeviceEnum;
import com.st.stm32cube.ide.mcu.productdb.core.DebugInterfaceEnum;
import com.st.stm32cube.ide.mcu.productdb.core.Mcu;
import com.st.stm32cube.ide.mcu.toolchain.IToolChainInfo;
import com.st.stm32cube.ide.mcu.toolchain.ToolChainHelper;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import tcl.lang.TclException;

/**
 * This class describes the OpenOCD Debug Hardware used within gdbServer type
 * of launch configiration
 * UI part corresponding to the launch configuration is managed in instance of
 * this class.
 * 
 *
 */
public class OpenOCDDebugHardware extends AbstractDebugHardware {

  /**
   * Serves three roles below: plugin id in the CoreException statuses, prefix of the debug-log
   * option path in the matrix listener, and prefix of the STLINK_SELECTED attribute key.
   */
  @SuppressWarnings("unused")
  // cspell:disable-next-line
  private static final String CONFIGURATION_BASE_ID =  "com.st.stm32cube.ide.mcu.debug.openocd"; //$NON-NLS-1$

  /** Attribute ID for the selected ST-LINK */
  public static final String STLINK_SELECTED = CONFIGURATION_BASE_ID + ".ST-LINK"; //$NON-NLS-1$

  
  /**
   * Wraps a path chosen in the command browse dialog; getServerStartArguments later removes every
   * double quote from the argument list it builds.
   */
  private static final String DOUBLE_QUOTE = "\""; //$NON-NLS-1$

  /**
   * Set by createControl to the parent composite and returned by getControl. Its shell hosts the
   * script file dialog and supplies the dark red message colors, and refreshLaunchDialog treats a
   * non-null value as proof that the controls exist.
   */
  private Composite settingsComp;
  /**
   * The generator option group and its GridData are kept as fields so
   * setGeneratorOptionGroupVisible can hide the group and set exclude, letting the grid layout
   * reclaim the space.
   */
  private Group generatorOptionGroup;
  private GridData generatorOptionGroupGridData;
  private Composite generatorShowOptionComposite;
  private Button    generatorShowOptionGroupBtn;
  /**
   * The user's show/hide choice for the generator options. initializeFrom loads it from
   * ATTR_OPENOCD_GENERATOR_OPTION, the toggle button flips it, and performApply stores it back
   * only in automated mode.
   */
  private boolean   isGeneratorShowOptionGroup;
  /**
   * Width hint in pixels shared by the command browse, script browse and reload buttons so they
   * line up.
   */
  private int defaultButtonWidth = 75;


  /**
   * Error row shown when the end-user script cannot be resolved to an existing file;
   * doOnOpenOcdScriptValidation toggles both its visibility and the exclude flag of this GridData.
   */
  private Composite invalidConfigurationScriptFileErrorComposite;
  private GridData  invalidConfigurationScriptFileErrorGridData;

  /**
   * Warning row shown when the script interpreter fails on the end-user script; toggled the same
   * way as the error row.
   */
  private Composite nonInterpretableConfigurationScriptFileWarningComposite;
  private GridData  nonInterpretableConfigurationScriptFileWarningGridData;

  /**
   * Project of the current configuration, set in initializeFrom and filled in by
   * updateBctmGroupFromConfig when still null. Script cleanup, workspace refresh and file dialogs
   * skip their project steps when it is null.
   */
  IProject project;
  
  /**
   * Working copy recorded by setCurrentLaunchConfigurationWorkingCopy at the start of setDefaults,
   * initializeFrom and performApply. Script path resolution, script generation and stale-script
   * cleanup read it, so it is null until one of those runs and stays null if getWorkingCopy fails.
   */
  private ILaunchConfigurationWorkingCopy launchConfig;

  private Text openOCDCommand;
  private Text textOptionsDbg;

  /**
   * The two radio buttons live in one composite, and each listener also sets the other one to the
   * complement of its own state, so exactly one mode is selected after any click.
   */
  private   Button      endUserProvidedScriptingModeBtn;
  private   Button      automatedScriptingModeBtn;

  private Text configurationFileText;
  private ComboViewer comboResetMode;
  private Button enableLowPowerModeDebugButton;
  private Button enableWatchdogStopWhenHaltedButton;
  private Button  enableShareableDeviceOptionButton;
  private Link    enableShareableDeviceOptionLink;
  private ComboViewer comboDbgIF;
  private ComboViewer comboDbgIFFrequency;

  private   Button    openOcdCommandBrowseBtn;

  /**
   * While true, the modify listener of configurationFileText does not call
   * doUpdateOcdScriptFilePath. initializeFrom sets it around its bulk load, and
   * doUpdateOcdScriptFilePath sets it around its own setText so the rewrite does not call back
   * into itself.
   */
  private boolean isInitializationOnGoing;

  /**
   * Both flags are reset to true on each doOnOpenOcdScriptFileUpdate and only lowered in end-user
   * mode. A false validity flag makes getConfigurationErrorMsg report an error; a false
   * interpretability flag only shows the warning row.
   */
  private boolean isOpenOcdScriptFileValid = true;
  private boolean isOpenOcdScriptFileInterpretable = true;
  private Button  browseConfigurationScriptFileBtn;
  private Button  scanConfigurationScriptFileBtn;

  /**
   * Remembers the end-user script path so that switching to automated mode, which shows the
   * generated script path, and back again restores the user's file. Browse, path edits in end-user
   * mode and doSetDefaultLocalOpenOcdScriptFile update it.
   */
  private String currentEndUserProvidedScriptFile;

  private Group openOcdScriptGroup;

  /* Manager Box */
  private ManagerSTLinkCheckboxTableViewer managerStlinkTableViewer = null;

  /**
   * The group is always created, while fBctmComposite inside it is disposed and rebuilt on each
   * initializeFrom. fBctmConfiguration holds the breakMatrix that performApply saves and is
   * replaced whenever the matrix reports a change.
   */
  private Group fBctmGroup;
  private Composite fBctmComposite;
  private BreakCrossTriggeringMatrix fBctm = null;
  private BreakCrossTriggeringMatrix.BctmConfiguration fBctmConfiguration = null;

  /**
   * Holds the probe count label and table; updateStateSTLinkClientSetup shows it and clears its
   * exclude flag only while the shareable checkbox is checked.
   */
  private Composite managerSTLinkClientTableComposite;
  private Label nbBoardConnectedLabel;
  
  /**
   * Returns the main composite holder of the Tab
   * @return
   */
  public Composite getControl() {
    // Returns the parent composite given to createControl, not a child built here; it is null
    // until createControl runs.
    return this.settingsComp; 
  }

  /**
   * Creation of the Tab by creating some particular controls
   */
  @Override
  public void createControl(Composite parent, IDebuggerTab dt) {
    super.createControl(parent, dt); // Must be called first.

    settingsComp = parent;

    // The groups are stacked in the parent in this call order. initializeSTLinkTableViewer needs
    // managerSTLinkClientTableComposite from createSTLinkClientSetupGroup, and initialize needs
    // the three combo viewers built by the earlier groups.
    createOpenOcdSetupGroup(settingsComp);
    createScriptControl(settingsComp);
    createBCTMGroup(settingsComp);
    createSTLinkClientSetupGroup(settingsComp);
    initializeSTLinkTableViewer();
    initialize();
  }

  /**
   * UI initialization performed at the end of createControl
   */
  private void initialize () {
    // Set reset options
    comboResetMode.setInput(IOPENOCDLaunchConfigurationConstants.ResetMode.values());
    // Starts with every DebugInterfaceEnum value; initializeFrom narrows the list to the
    // interfaces of the project's MCU when that MCU can be found.
    comboDbgIF.setInput(DebugInterfaceEnum.values());

    // Seeds the frequency list from the default interface so the combo is not empty before any
    // interface is selected; the interface selection listener replaces this list afterwards.
    comboDbgIFFrequency.setInput(DebugInterfaceEnum.fromString(IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE)
                                                   .getSupportedFrequencySet());
  }

  /**
   * The port text is the OpenOCD default port; doSetDefaults gives each CPU its own port counting
   * up from the same value.
   */
  @Override
  public String getDefaultPortNumber() {
    return String.valueOf(IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PORT);
  }

  /**
   * [Common UI Part] 
   * Creation of the common OpenOCD setup group
   * 
   * @param parent the composite holder
   */
  private void createOpenOcdSetupGroup(Composite parent) {
    /* Create the group */
    Group group = new Group(parent, SWT.NONE);
    // Layout data grabs horizontal space only, so the group stretches with the dialog but keeps
    // its natural height.
    GridLayoutFactory.swtDefaults().applyTo(group);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(group);
    group.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcd_Group_Label);

    createOpenOCDCommandSetupControl(group);
    createExtraOptionSetupControl(group);
  }

  /**
   * OpenOCD command browsing setup
   * 
   * @param parent Parent composite
   */
  private void createOpenOCDCommandSetupControl(Composite parent) {

    /* Create the composite */
    Composite comp = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 3;
    comp.setLayout(layout);
    GridDataFactory.swtDefaults().grab(true, false).applyTo(comp);

    /* Create the command options */
    Label label = new Label(comp, SWT.NONE);
    label.setText(Messages.LaunchConfigurationDebuggerTab_OpenOcd_Command_Label);
    // The label spans all three columns, putting the text field and browse button on the row below
    // it.
    GridDataFactory.swtDefaults().span(3, 1).applyTo(label);
    this.openOCDCommand = new Text(comp, SWT.SINGLE | SWT.BORDER);
    GridDataFactory.swtDefaults().grab(true, false).applyTo(this.openOCDCommand);
    // Any edit schedules the tab update, which re-runs getConfigurationErrorMsg and so catches an
    // emptied command.
    this.openOCDCommand.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        refreshLaunchDialog();
      }
    });

    /* create the browse button */
    openOcdCommandBrowseBtn = new Button(comp, SWT.NONE);
    // The button label comes from the CDT GDB JTAG message bundle instead of this plugin's
    // messages.
    openOcdCommandBrowseBtn.setText(org.eclipse.cdt.debug.gdbjtag.ui.Messages.getString("GDBJtagDebuggerTab.gdbCommandBrowse")); //$NON-NLS-1$
    GridData openOcdCommandBrowseBtnGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    openOcdCommandBrowseBtnGridData.widthHint = defaultButtonWidth;
    openOcdCommandBrowseBtn.setLayoutData(openOcdCommandBrowseBtnGridData);
    openOcdCommandBrowseBtn.addSelectionListener( new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Passes the command field so the dialog opens in the directory of the current value and
        // writes the chosen path back into it.
        doOnCommandBrowseButtonSelection(org.eclipse.cdt.debug.gdbjtag.ui.Messages.getString("GDBJtagDebuggerTab.gdbCommandBrowse_Title"), openOCDCommand); //$NON-NLS-1$
      }});

  }

  /**
   * OpenOCD Option setup
   * @param parent
   */
  private void createExtraOptionSetupControl(Composite parent) {

    Composite comp = new Composite(parent, SWT.NONE);
    GridLayoutFactory.swtDefaults().numColumns(3).applyTo(comp);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(comp);

    Label lDbgOptions = new Label(comp, SWT.NONE);
    lDbgOptions.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcd_Options_Label);
    lDbgOptions.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
    
    // Free text; getServerStartArguments later splits it into separate OpenOCD arguments, keeping
    // double-quoted runs together.
    this.textOptionsDbg = new Text(comp, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
    this.textOptionsDbg.setLayoutData(new GridData(GridData.FILL_BOTH));
    this.textOptionsDbg.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        refreshLaunchDialog();
      }
    });
    
  }


  /**
   * [Common UI Part] 
   * Creation of the script controls group
   * 
   * @param parent the composite holder
   */
  private void createScriptControl(Composite parent) {
    // The script controls consist of the one setup group below.
    createScriptSetupGroup(parent);
  }


  /**
   * [Common UI Part] 
   * Creation of the script setup group
   * 
   * @param parent the composite holder
   */
  private void createScriptSetupGroup(Composite parent) {
    /* Create the group */
    openOcdScriptGroup = new Group(parent, SWT.NONE);
    GridLayoutFactory.swtDefaults().applyTo(openOcdScriptGroup);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(openOcdScriptGroup);
    openOcdScriptGroup.setText(Messages.LaunchConfigurationOpenOCDSetupTab_OpenOcdConfigurationScript_SriptingMode_Group_Label);

    /* Create the controls */
    createScriptingModeSetupControl(openOcdScriptGroup);
    // Created after the scripting mode row so the generator options appear underneath it in the
    // group.
    createScriptGeneratorOptionGroup(openOcdScriptGroup);

  }

  /**
   * [Common UI Part] 
   * Management of the scripting mode:
   * - The automated mode associated the automatic script generation (including control connection)
   * - The end-user provided mode associated to a user provided file
   * 
   * @param parent composite container
   */
  private void createScriptingModeSetupControl(Composite parent) {
    /* Create the composite container */
    Composite scriptingModeComposite = new Composite(parent, SWT.NONE);
    // Two columns: the radio composite and the show-options button share the first row, the two
    // message rows span both columns, then the file field and the browse/reload buttons share the
    // last row.
    scriptingModeComposite.setLayout(new GridLayout(2, false));
    scriptingModeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    Composite scriptingModeChoiceComposite = new Composite(scriptingModeComposite, SWT.NONE);
    scriptingModeChoiceComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    scriptingModeChoiceComposite.setLayout(new GridLayout(2, false));

    /* Create automated script radio button */
    automatedScriptingModeBtn = new Button(scriptingModeChoiceComposite, SWT.RADIO);
    automatedScriptingModeBtn.setText(Messages.LaunchConfigurationOpenOCDSetupTab_AutomatedScriptingMode_RadioBtn_Text);
    automatedScriptingModeBtn.addSelectionListener( new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent evt) {
        // Keeps the pair mutually exclusive and then re-applies every mode-dependent enable state,
        // path and check.
        endUserProvidedScriptingModeBtn.setSelection(!automatedScriptingModeBtn.getSelection());
        doOnScriptingModeUpdate();
      }});

    /* Create user script radio button */
    endUserProvidedScriptingModeBtn = new Button(scriptingModeChoiceComposite, SWT.RADIO);
    endUserProvidedScriptingModeBtn.setText(Messages.LaunchConfigurationOpenOCDSetupTab_EndUserProvidedScriptingMode_RadioBtn_Text);
    endUserProvidedScriptingModeBtn.addSelectionListener( new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent evt) {
        automatedScriptingModeBtn.setSelection(!endUserProvidedScriptingModeBtn.getSelection());
        doOnScriptingModeUpdate();
      }});

    /* Create a button to show or hide the generator option group */
    generatorShowOptionComposite = new Composite(scriptingModeComposite, SWT.NONE);
    generatorShowOptionComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
    generatorShowOptionComposite.setLayout(new GridLayout());

    generatorShowOptionGroupBtn = new Button(generatorShowOptionComposite, SWT.PUSH);
    generatorShowOptionGroupBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    generatorShowOptionGroupBtn.addSelectionListener( new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Flips the stored choice and applies it; setGeneratorOptionGroupVisible also relabels the
        // button and resizes.
        isGeneratorShowOptionGroup = !isGeneratorShowOptionGroup;
        setGeneratorOptionGroupVisible(isGeneratorShowOptionGroup);
        resizeScrolledComposite();
      }});
    // No radio is selected yet at creation time, so the button starts disabled;
    // doOnScriptingModeUpdate re-evaluates it once a mode is set.
    generatorShowOptionGroupBtn.setEnabled(isGeneratorShowOptionGroupBtnEnabled());
    

    /* Create the warning composite for end-user provided mode */
    createOpenOcdScriptCheckMessagesControl(scriptingModeComposite);
    
    /* Create composite to manage configuration script file */
    Composite configurationScriptFileComposite = new Composite(scriptingModeComposite, SWT.NONE);
    configurationScriptFileComposite.setLayout(new GridLayout(2, false));
    configurationScriptFileComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    /* Create configuration script file label */
    Label configurationScriptFileLabel = new Label(configurationScriptFileComposite, SWT.NONE);
    configurationScriptFileLabel.setText(Messages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_File_Label);

    /* Create configuration script file label input field */
    configurationFileText = new Text(configurationScriptFileComposite, SWT.SINGLE | SWT.BORDER);
    configurationFileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    configurationFileText.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        // Typing triggers doUpdateOcdScriptFilePath, which may rewrite the field with a normalized
        // path; the guard keeps that programmatic rewrite and the bulk load in initializeFrom from
        // re-entering.
        if (!isInitializationOnGoing) {
          doUpdateOcdScriptFilePath(configurationFileText.getText());
        }
      }
    });

    /* Create the browse button */
    Composite providedConfigurationScriptBtnComposite = new Composite(scriptingModeComposite, SWT.NONE);
    providedConfigurationScriptBtnComposite.setLayout(new GridLayout(2, false));
    providedConfigurationScriptBtnComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));

    browseConfigurationScriptFileBtn = new Button(providedConfigurationScriptBtnComposite, SWT.PUSH);
    browseConfigurationScriptFileBtn.setText(Messages.LaunchConfigurationDebuggerTab_Browse);
    GridData browseConfigurationScriptFileBtnGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
    browseConfigurationScriptFileBtnGridData.widthHint = defaultButtonWidth;
    browseConfigurationScriptFileBtn.setLayoutData(browseConfigurationScriptFileBtnGridData);
    browseConfigurationScriptFileBtn.addSelectionListener( new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Browsing sets the path through doUpdateOcdScriptFilePath, which also runs the file
        // checks.
        doOnOpenOcdScriptBrowsing();
      }});

    scanConfigurationScriptFileBtn = new Button(providedConfigurationScriptBtnComposite, SWT.PUSH);
    scanConfigurationScriptFileBtn.setText(Messages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ReLoad_Button_Label);
    scanConfigurationScriptFileBtn.setToolTipText(Messages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ReLoad_Button_Tooltip);
    GridData scanConfigurationScriptFileBtnGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
    scanConfigurationScriptFileBtnGridData.widthHint = defaultButtonWidth;
    scanConfigurationScriptFileBtn.setLayoutData(scanConfigurationScriptFileBtnGridData);
    scanConfigurationScriptFileBtn.addSelectionListener( new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Reload keeps the current path and only re-runs the existence check and the interpreter,
        // so edits made to the script on disk are picked up.
        doOnOpenOcdScriptFileUpdate();
      }});
    
  }

  /**
   * [Common UI Part] 
   * Creation of the error messages control
   * 
   * @param parent composite container
   */
  private void createOpenOcdScriptCheckMessagesControl(Composite parent) {
    /* Create the invalid file  */
    invalidConfigurationScriptFileErrorComposite = new Composite(parent, SWT.NONE);
    invalidConfigurationScriptFileErrorComposite.setLayout(new GridLayout(2, false));
    // Spans both columns of the scripting mode composite; the GridData is stored so exclude can
    // follow validity.
    invalidConfigurationScriptFileErrorGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
    invalidConfigurationScriptFileErrorComposite.setLayoutData(invalidConfigurationScriptFileErrorGridData);

    Label invalidConfigurationScriptFileErrorIcon = new Label(invalidConfigurationScriptFileErrorComposite, SWT.NONE);
    invalidConfigurationScriptFileErrorIcon.setImage(  Activator.getImageDescriptor("icons/error_icon.png") //$NON-NLS-1$
                                                                .createImage());
    // Each icon image is created here for its label and disposed with that label to release the
    // native resource.
    invalidConfigurationScriptFileErrorIcon.addDisposeListener(e -> ((Label) e.widget).getImage().dispose());

    Label invalidConfigurationScriptFileErrorMsg = new Label(invalidConfigurationScriptFileErrorComposite, SWT.NONE);
    invalidConfigurationScriptFileErrorMsg.setText(Messages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_InvalidFile_Error_Text);
    // Needs settingsComp, which createControl assigns before building any group.
    invalidConfigurationScriptFileErrorMsg.setForeground(settingsComp.getShell()
                                                                      .getDisplay()
                                                                      .getSystemColor(SWT.COLOR_DARK_RED));

    /* Create a container for non-interpretable file warning + non-interpretable file warning advisor to rescue initial developer 
     * intent from configuration script */
    nonInterpretableConfigurationScriptFileWarningComposite = new Composite(parent, SWT.NONE);
    nonInterpretableConfigurationScriptFileWarningComposite.setLayout(new GridLayout(3, false));
    nonInterpretableConfigurationScriptFileWarningGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
    nonInterpretableConfigurationScriptFileWarningComposite.setLayoutData(nonInterpretableConfigurationScriptFileWarningGridData);
    
    /* Create an warning icon */
    Label nonInterpretableConfigurationScriptFileWarningIcon = new Label(nonInterpretableConfigurationScriptFileWarningComposite, SWT.NONE);
    nonInterpretableConfigurationScriptFileWarningIcon.setImage(  Activator.getImageDescriptor("icons/warning_icon.png") //$NON-NLS-1$
                                                                            .createImage());
    nonInterpretableConfigurationScriptFileWarningIcon.addDisposeListener(e -> ((Label) e.widget).getImage().dispose());
    nonInterpretableConfigurationScriptFileWarningIcon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

    /* Create the file non-interpretable file warning message */
    Label nonInterpretableConfigurationScriptFileWarningMsg = new Label(nonInterpretableConfigurationScriptFileWarningComposite, SWT.NONE);
    nonInterpretableConfigurationScriptFileWarningMsg.setText(Messages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_nonInterpretableFile_Warning_Text);
    nonInterpretableConfigurationScriptFileWarningMsg.setForeground(  settingsComp.getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
    nonInterpretableConfigurationScriptFileWarningMsg.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

    /* Create an nonInterpretableRescueIntentAdvisor for non-interpretable file warning */
    Composite nonInterpretableRescueIntentAdvisorConfigurationScriptFileWarningComposite = new Composite(nonInterpretableConfigurationScriptFileWarningComposite, SWT.NONE);
    nonInterpretableRescueIntentAdvisorConfigurationScriptFileWarningComposite.setLayout(new GridLayout(2, false));
    nonInterpretableRescueIntentAdvisorConfigurationScriptFileWarningComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    
  }

  /**
   * [Common UI Part] 
   * Creation of the generator options
   * 
   * @param parent composite container holder
   */
  private void createScriptGeneratorOptionGroup(Composite parent) {
    generatorOptionGroup = new Group(parent, SWT.NONE);
    generatorOptionGroup.setLayout(new GridLayout());
    // Stored in a field so setGeneratorOptionGroupVisible can set exclude when hiding the group.
    generatorOptionGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
    generatorOptionGroup.setLayoutData(generatorOptionGroupGridData);
    generatorOptionGroup.setText(Messages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_GeneratorOption_Group_Label);

    createScriptGeneratorOptionControl(generatorOptionGroup);
  }

  /**
   * [Common UI Part] 
   * Creation of the generator options control
   * 
   * @param parent composite container holder
   */
  public void createScriptGeneratorOptionControl(Composite parent) {
    Composite generatorOptionComposite = new Composite(parent, SWT.NONE);
    generatorOptionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Two equal-width columns put the connection group and the mode group side by side.
    generatorOptionComposite.setLayout(new GridLayout(2, true));

    createConnectionSetupGroup(generatorOptionComposite);
    createModeGroup(generatorOptionComposite);
  }
  
  /**
   * [Common UI Part]
   * 
   * Utility to create group for connection (interface, frequency) setup
   * @param parent container composite
   */
  public void createConnectionSetupGroup(Composite parent) {
    Group group = new Group(parent, SWT.NONE);
    GridLayout gd = new GridLayout(1, true);
    gd.horizontalSpacing = 20;
    group.setLayout(gd);
    group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    group.setText(Messages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_GeneratorOption_ConnectionGroup_Label);

    createConnectionSetupControl(group);
  }

  /**
   * Builds the interface and frequency combo viewers; the interface combo drives the frequency
   * combo's content through its listener.
   */
  private void createConnectionSetupControl(Composite parent) {
    // Create composite for connection Interface selection
    Composite connectionComposite = new Composite(parent, SWT.NONE);
    connectionComposite.setLayout(new GridLayout(2, false));
    connectionComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    
    Label lDbgIF = new Label(connectionComposite, SWT.NONE);
    lDbgIF.setText(Messages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Interface_Label);
    lDbgIF.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

    comboDbgIF = new ComboViewer(connectionComposite, SWT.READ_ONLY | SWT.BORDER);
    comboDbgIF.setContentProvider(ArrayContentProvider.getInstance());
    comboDbgIF.setLabelProvider(new LabelProvider() {
      @Override
      public String getText(Object element) {
        // Other element types get a null label.
        if (element instanceof DebugInterfaceEnum) {
          DebugInterfaceEnum dbgIf = (DebugInterfaceEnum) element;
          return dbgIf.toString();
        } else {
          // We can't get the Capital String properly if the object is not a DebugInterfaceEnum
          return null;
        }
      }
    });

    // Sorts interfaces by enum declaration order through Enum.compareTo.
    comboDbgIF.setComparator(new ViewerComparator() {
      @Override
      public int compare(Viewer viewer, Object e1, Object e2) {
        DebugInterfaceEnum dbgIf1 = (DebugInterfaceEnum) e1;
        DebugInterfaceEnum dbgIf2 = (DebugInterfaceEnum) e2;
        return dbgIf1.compareTo(dbgIf2);
      }
    });
    comboDbgIF.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    comboDbgIF.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        // Replaces the frequency list with the supported set of the newly chosen interface and
        // selects that interface's default frequency, so a frequency picked earlier is dropped.
        // JFace notifies this listener on programmatic setSelection as well, which is why
        // initializeFrom restores the stored frequency only after the interface.
        comboDbgIFFrequency.setInput(((DebugInterfaceEnum)((StructuredSelection)comboDbgIF.getSelection())
                                     .getFirstElement()).getSupportedFrequencySet());
        comboDbgIFFrequency.setSelection(new StructuredSelection(((DebugInterfaceEnum)((StructuredSelection)comboDbgIF.getSelection())
                                                                                      .getFirstElement()).getDefaultSupportedFrequency()));
        refreshLaunchDialog();
        }});


    // Create composite for connection frequency selection
    Label lDbgIFFrequency = new Label(connectionComposite, SWT.NONE);
    lDbgIFFrequency.setText(Messages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_InterfaceFrequency_Label);
    lDbgIFFrequency.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));

    comboDbgIFFrequency = new ComboViewer(connectionComposite, SWT.READ_ONLY | SWT.BORDER);
    comboDbgIFFrequency.setContentProvider(ArrayContentProvider.getInstance());
    comboDbgIFFrequency.setLabelProvider(new LabelProvider() {
      @Override
      public String getText(Object element) {
        // Frequencies are held as Double values and shown through
        // DebugInterfaceEnum.getReadableFrequency.
        if (element instanceof Double) {
          Double dbgIfFrequency = (Double) element;
          return DebugInterfaceEnum.getReadableFrequency(dbgIfFrequency);
        } else {
          // No readable frequency if the object is not a Double
          return null;
        }
      }
    });

    comboDbgIFFrequency.setComparator(new ViewerComparator() {
      @Override
      public int compare(Viewer viewer, Object e1, Object e2) {
        Double dbgIfFrequency1 = (Double) e1;
        Double dbgIfFrequency2 = (Double) e2;
        // Numeric ascending order, so lower frequencies are listed first.
        return Double.compare(dbgIfFrequency1, dbgIfFrequency2);
      }
    });
    comboDbgIFFrequency.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    comboDbgIFFrequency.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        refreshLaunchDialog();
        }});
    
  }

  /**
   * [Common UI Part]
   * 
   * Utility to create group for debug mode setup
   * @param parent container composite
   */
  public void createModeGroup(Composite parent) {
    Group group = new Group(parent, SWT.NONE);
    GridLayout gd = new GridLayout(1, true);
    gd.horizontalSpacing = 20;
    group.setLayout(gd);
    group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    group.setText(Messages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_GeneratorOption_ModeGroup_Label);
    createModeControl(group);
  }

  private void createModeControl(Composite parent) {
    
    /* Create composite for reset mode */
    Composite resetModeComposite = new Composite(parent, SWT.NONE);
    resetModeComposite.setLayout(new GridLayout(2, false));
    resetModeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    Label resetModeLabel = new Label(resetModeComposite, SWT.NONE);
    resetModeLabel.setText(Messages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ResetMode_Label);

    comboResetMode = new ComboViewer(resetModeComposite, SWT.READ_ONLY | SWT.BORDER);
    comboResetMode.setContentProvider(ArrayContentProvider.getInstance());
    comboResetMode.setLabelProvider(new LabelProvider() {
      @Override
      public String getText(Object element) {
        // Shows each reset mode by its decoration label; other element types get a null label.
        if (element instanceof IOPENOCDLaunchConfigurationConstants.ResetMode) {
          IOPENOCDLaunchConfigurationConstants.ResetMode mode = (IOPENOCDLaunchConfigurationConstants.ResetMode) element;
          return mode.getDecorationLabel();
        } else {
          // No decoration label if the object is not a ResetMode
          return null;
        }
      }
    });
    comboResetMode.setComparator(new ViewerComparator() {
      @Override
      public int compare(Viewer viewer, Object e1, Object e2) {
        IOPENOCDLaunchConfigurationConstants.ResetMode mode1 = (IOPENOCDLaunchConfigurationConstants.ResetMode) e1;
        IOPENOCDLaunchConfigurationConstants.ResetMode mode2 = (IOPENOCDLaunchConfigurationConstants.ResetMode) e2;
        // Sorts reset modes by enum declaration order.
        return mode1.compareTo(mode2);
      }
    });
    comboResetMode.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    comboResetMode.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        // A change only schedules the tab update; the value is read from the combo in
        // performApply.
        refreshLaunchDialog();
        }});

    /* Create composite for low power mode */
    Composite lowPowerModeComposite = new Composite(parent, SWT.NONE);
    lowPowerModeComposite.setLayout(new GridLayout(1, false));
    lowPowerModeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    enableLowPowerModeDebugButton = new Button(lowPowerModeComposite, SWT.CHECK);
    enableLowPowerModeDebugButton
                            .setText(Messages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Mode_EnableDebugInLowPower_Text);
    enableLowPowerModeDebugButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
    enableLowPowerModeDebugButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        refreshLaunchDialog();
      }
    });

    /* Create composite for Watchdog stop when halted option */
    Composite watchdogStopComposite = new Composite(parent, SWT.NONE);
    watchdogStopComposite.setLayout(new GridLayout(1, false));
    watchdogStopComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    enableWatchdogStopWhenHaltedButton = new Button(watchdogStopComposite, SWT.CHECK);
    enableWatchdogStopWhenHaltedButton
                            .setText(Messages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Mode_EnableWatchdogStopWhenHalted_Text);
    enableWatchdogStopWhenHaltedButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
    enableWatchdogStopWhenHaltedButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        refreshLaunchDialog();
      }
    });

  }

  /**
   * Creates the group empty; updateBctmGroupFromConfig adds the matrix during initializeFrom and
   * hides the group for projects without the multi-CPU nature.
   */
  private void createBCTMGroup(Composite parent) {
    fBctmGroup = new Group(parent, SWT.NONE);
    GridLayoutFactory.swtDefaults().applyTo(fBctmGroup);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(fBctmGroup);
    fBctmGroup.setText("Break Cross-Trigger Matrix");
  }

  /**
   * Creation of the UI part for the management of ST-LINK Client 
   * 
   * @param parent container composite holder
   */
  private void createSTLinkClientSetupGroup(Composite parent) {
    Group stlinkClientSetupGroup = new Group(parent, SWT.NONE);
    GridLayoutFactory.swtDefaults().applyTo(stlinkClientSetupGroup);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(stlinkClientSetupGroup);
    stlinkClientSetupGroup.setText(Messages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ST_LINK_Client_Setup);

    createSTLinkClientSetupControl(stlinkClientSetupGroup);

  }

  /**
   * Creation of the UI part for the ST-LINK Client 
   * 
   * @param parent container composite holder
   */
  private void createSTLinkClientSetupControl(Composite parent) {
    Composite comp = new Composite(parent, SWT.NONE);
    // Two columns: the checkbox composite and the missing-server link share the first row, and the
    // probe table composite below spans both.
    comp.setLayout(new GridLayout(2, false));
    GridDataFactory.fillDefaults().grab(true, false).applyTo(comp);

    /* Create the composite holding the ST-LINK Client enabler */
    Composite comp2 = new Composite(comp, SWT.NONE);
    GridLayoutFactory.swtDefaults().applyTo(comp2);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(comp2);
    
    /* Create the ST-LINK Client enabler */
    enableShareableDeviceOptionButton = new Button(comp2, SWT.CHECK);
    enableShareableDeviceOptionButton.setText(Messages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_EnableShareableDevice_CheckBtn_Text);
    enableShareableDeviceOptionButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
    enableShareableDeviceOptionButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Visibility of the probe table is updated first, then validation is scheduled, then the
        // scrolled area is resized to fit the shown or hidden table.
        doOnSetShareableDeviceUpdate();
        refreshLaunchDialog();
        resizeScrolledComposite();
      }
    });

    /* Create the server installation requirement information */
    enableShareableDeviceOptionLink = new Link(comp, SWT.WRAP);
    // The link text is drawn in red.
    enableShareableDeviceOptionLink.setForeground(new Color(null, 255, 0, 0));
    enableShareableDeviceOptionLink.setText(Messages.LaunchConfigurationDebuggerTab_STLinkClient_NoServerInstalled_Error_Msg);
    enableShareableDeviceOptionLink.addSelectionListener(new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent e) {
            // Opens the bundled help page about installing the probe server.
            PlatformUI.getWorkbench()
                          .getHelpSystem()
                          .displayHelpResource("/com.st.stm32cube.ide.mcu.documentation/Tips/STLinkServer.html#ST-Link_Server_installation");
      }
    });

    enableShareableDeviceOptionLink.setLayoutData(new GridData());

    /* Create the Manager ST-Link Table for the ST-LINK Client */
    managerSTLinkClientTableComposite = new Composite(comp, SWT.NONE);
    GridLayoutFactory.swtDefaults().applyTo(managerSTLinkClientTableComposite);
    // Spans both columns so the probe table uses the full width.
    GridDataFactory.fillDefaults().span(2,  1).applyTo(managerSTLinkClientTableComposite);

  }


  /**
   * Default settings of the tab
   * @param configuration
   */
  @Override
  public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
    doSetDefaults(configuration);
  }
  
  /**
   * Writes the default attribute set, then, when the project's build configuration can be found,
   * overrides interface, device, script path and the GDB command from the board and toolchain.
   */
  private void doSetDefaults(ILaunchConfigurationWorkingCopy configuration) {
    // Configurations whose project is not an MCU project are left untouched.
    if (!MCUDebugPlugin.isMCUProject(configuration)) {
      return;
    }
    setCurrentLaunchConfigurationWorkingCopy(configuration);

    // Force GDB selection and connection mode
    configuration.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", 
            IOPENOCDLaunchConfigurationConstants.defaultGdbCommand.trim());
    // Forces a remote target on localhost because the GDB server is started on this machine.
    configuration.setAttribute("com.st.stm32cube.ide.mcu.debug.launch.useRemoteTarget", true);
    configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "localhost"); //$NON-NLS-1$

    TabHelper tabHelper = new TabHelper();
    // One port per CPU counting up from the default: with a default port P and two CPUs, CPU 0
    // gets P and CPU 1 gets P + 1.
    final int nbCpus = tabHelper.getNbCpusFromConfig(configuration);

    // Set the port number associated to each CPU
    for (int index = 0; index < nbCpus; index++) {
      tabHelper.setAttribute(configuration, 
                             "org.eclipse.cdt.debug.gdbjtag.core.portNumber", 
                             index, 
                             IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PORT + index);
    }

    // Set the mode of the tab
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_GENERATOR_OPTION, false);
    
    // Set other way options
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, 
            IOPENOCDLaunchConfigurationConstants.defaultOpenOcdCommand);
    // Automated generator options start hidden and the extra options start empty.
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_OTHER_OPTIONS, "");

    // Script choice
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPTING_MODE, 
            IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_SCRIPTING_MODE);
    
    // Connection related options
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE,
                               IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE);
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE_FREQUENCY,
                               IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE_FREQUENCY);

    // Debug / Mode related options
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE,
            IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_DEVICE);
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE_SHAREABLE_ALLOWED, false);
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_RESET_MODE,
            IOPENOCDLaunchConfigurationConstants.ResetMode.getDefault().getConfigurationAttributeKey());
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_LOW_POWER_MODE_ALLOWED,
            IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_LOW_POWER_MODE_ALLOWED);
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_STOP_WATCHDOG_WHEN_HALTED_ALLOWED,
            IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_STOP_WATCHDOG_WHEN_HALTED_ALLOWED);

    // Clear the script path
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, "");

    // Raise various settings to match with the project
    try {
      Board board = null;
      String prefix = "";
      String path = "";
      // Uses the build configuration id stored in the launch configuration, or the project's
      // default configuration when none is stored, and writes the chosen id back.
      String configurationId = configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", ""); //$NON-NLS-1$
      IProject project = MCUDebugPlugin.getProject(configuration);
      if (project != null) {
        IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
        if (buildInfo != null) {
          IConfiguration curConfig = null;
          // If no Config ID was specified, we use the project's active one
          if (configurationId != null && !configurationId.isEmpty()) {
            curConfig = buildInfo.getManagedProject().getConfiguration(configurationId);
          } else {
            // get the active from the project
            curConfig = buildInfo.getDefaultConfiguration();
          }
          if (curConfig != null) {
            configuration.setAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", curConfig.getId());
            board = TargetHelper.getBoard(curConfig);
            IToolChain toolchain = curConfig.getToolChain();
            IToolChainInfo tcInfo = ToolChainHelper.getToolChainInfo(curConfig);
            // Prefix and path are read only when the toolchain base id contains one of the MCU
            // toolchain ids; otherwise both stay empty and the command is used unchanged.
            if (toolchain.getBaseId().contains(tcInfo.getMcuToolchainExeId()) 
                || toolchain.getBaseId().contains(tcInfo.getMcuToolchainBaseId())) {
              prefix = (String) toolchain.getOptionBySuperClassId(tcInfo.getBuildOptionPrefixId()).getValue();
              path = (String) toolchain.getOptionBySuperClassId(tcInfo.getBuildOptionPathId()).getValue();
            }
          }
        }
      }
      // A known board overrides the interface, sets the device or an empty device, and points the
      // script attribute at the local script file path built by the resolver.
      if (board != null) {
        configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE,
                                               board.getDebugInterface().toString());

        if (board.getDebugDevice() != null) {
          configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE,
                                     board.getDebugDevice().toString());
        } else {
          configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE, "");
        }

        configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT,
                                   getOpenOCDEnvironmentVariableResolver().getOpenOCDScriptFilePath(configuration,
                                                                                                    IMxUOpenOCDScriptGenerator.getLocalScriptFile(configuration)));
      }

      // Prefix and path are applied only when missing. With prefix "x-", default command "gdb" and
      // path "/t", the result is "/t/x-gdb" on a slash-separated system; an empty prefix is
      // contained in any string and changes nothing.
      String gdbCommand = IOPENOCDLaunchConfigurationConstants.defaultGdbCommand;
      if (!containsPrefix(gdbCommand,prefix)) {
        gdbCommand = prefix + gdbCommand;
      }

      if (!path.isEmpty() 
              && !containsPath(gdbCommand)) {
        gdbCommand = path + File.separatorChar + gdbCommand;
      }
      // Overwrites the DEBUG_NAME written at the top of the method with the toolchain-aware
      // command.
      configuration.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", gdbCommand);
    } catch (CoreException | BuildException e) {
      // A failure is only logged; attributes written before it stay in place.
      MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
    }
  }

  
  /**
   * Initialize the tab basing on the configuration found
   * 
   * @param configuration the associated configuration loaded for the current
   * launch
   */
  @Override
  public void initializeFrom(ILaunchConfiguration configuration) {
    // The configuration is recorded before the MCU check so launchConfig always matches the
    // configuration last shown.
    setCurrentLaunchConfigurationWorkingCopy(configuration);

    project = MCUDebugPlugin.getProject(configuration);

    if (!MCUDebugPlugin.isMCUProject(configuration)) {
      return;
    }
    // Returns with the widgets unchanged when no OpenOCD setup manager can be made for the
    // configuration.
    if (MCUDebugOpenOCDSetupManagerFactory.createOpenOCDSetupManager(configuration) == null) {
      return;
    }

    // Masks the script-path modify listener while fields are loaded; it is cleared after the try
    // so a logged failure does not leave it set.
    this.isInitializationOnGoing = true;

    // Update Core informations
    Mcu mcu = MCUDebugPlugin.getMcuFromConfig(configuration).orElse(null);
    if (mcu != null) {
      this.comboDbgIF.setInput(mcu.getDebugInterfaces());
    } else {
      MCULoggerPlugin.logErrorMessage(MCUDebugPlugin.getUniqueIdentifier(), "failed to get MCU information");
    }
    
    DebugDeviceEnum debugDevice = null;
    try {
      debugDevice = DebugDeviceEnum.fromString(configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE,
                                                                          IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_DEVICE));
    } catch (IllegalArgumentException | CoreException  e) {
      MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
    }

    // Set OCD general command / option
    try {
      // Each widget takes the stored attribute or the same default that setDefaults writes.
      this.openOCDCommand.setText(configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME,
                                                             IOPENOCDLaunchConfigurationConstants.defaultOpenOcdCommand));
      this.textOptionsDbg.setText(configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_OTHER_OPTIONS, ""));
      
      // Set the mode of the UI
      MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode scriptingMode
            = MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode.fromConfigurationAttributeKey(configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPTING_MODE,
                                                                                                                              IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_SCRIPTING_MODE));

      // Set Connection option
      this.comboDbgIF.setSelection(new StructuredSelection(DebugInterfaceEnum.fromString(configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE,
                                                                                                                   IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE))
                                                          ));
      // The frequency is set after the interface because selecting the interface resets the
      // frequency to its default. Double.parseDouble throws NumberFormatException, an
      // IllegalArgumentException, which the catch below logs.
      this.comboDbgIFFrequency.setSelection(new StructuredSelection(
                                            Double.parseDouble(configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE_FREQUENCY,
                                                               IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE_FREQUENCY))
                                            ));
      
      // Set debug option
      this.enableShareableDeviceOptionButton.setSelection(configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE_SHAREABLE_ALLOWED, false));
      // The reset mode is stored as its attribute key and mapped back to the enum here.
      this.comboResetMode.setSelection(new StructuredSelection(IOPENOCDLaunchConfigurationConstants.ResetMode
                                                        .fromConfigurationAttributeKey(configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_RESET_MODE,
                                                                                                                  IOPENOCDLaunchConfigurationConstants.ResetMode.getDefault().getConfigurationAttributeKey()))));
      // These flags are stored as strings, so any value other than "true" ignoring case reads as
      // false.
      this.enableLowPowerModeDebugButton.setSelection(Boolean.parseBoolean(configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_LOW_POWER_MODE_ALLOWED,
                                                                                                      IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_LOW_POWER_MODE_ALLOWED)));
      this.enableWatchdogStopWhenHaltedButton
                                            .setSelection(Boolean.parseBoolean(configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_STOP_WATCHDOG_WHEN_HALTED_ALLOWED,
                                                                                                          IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_STOP_WATCHDOG_WHEN_HALTED_ALLOWED)));

      // Set scripting stuff
      this.configurationFileText.setText(configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, ""));

      // Radio state is set directly; no selection event fires, so the mode logic is applied by
      // doRunUiLogic at the end.
      isGeneratorShowOptionGroup = configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_GENERATOR_OPTION, false);
      automatedScriptingModeBtn.setSelection(MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode.AUTOMATED_BUILD.equals(scriptingMode));
      endUserProvidedScriptingModeBtn.setSelection(!automatedScriptingModeBtn.getSelection());

      // In automated mode the script is regenerated when the page opens and the project is
      // refreshed one level deep so the new file shows in the workspace.
      if (automatedScriptingModeBtn.getSelection() 
          && getOpenOCDScriptGenerator(launchConfig).generate() != null 
          && project != null) {
        try {
          project.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
        } catch (CoreException e) {
          MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
        }
      }

      // Update BCTM from configuration
      if (updateBctmGroupFromConfig(configuration)) {
        // Visibility and exclude are set together so a hidden matrix also takes no layout space.
        this.fBctmGroup.setVisible(true);
        ((GridData) this.fBctmGroup.getLayoutData()).exclude = false;
      } else {
        this.fBctmGroup.setVisible(false);
        ((GridData) this.fBctmGroup.getLayoutData()).exclude = true;
      }
      // Re-layout is needed for the exclude change to take effect.
      fBctmGroup.getParent().layout();
      
    } catch (IllegalArgumentException | CoreException e) {
      MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
    }

    this.isInitializationOnGoing = false;

    // Applies mode-dependent enabling, sets the script path, and runs the file checks now that all
    // fields hold their stored values.
    doRunUiLogic();
  }

  /**
   * Disposes any previous matrix, returns false when the project lacks the multi-CPU nature, and
   * otherwise builds a new matrix labelled with CPU short names and preset from the stored CPU
   * attributes. The caller shows the group only on true.
   */
  private boolean updateBctmGroupFromConfig(ILaunchConfiguration configuration) throws CoreException {

    if (this.fBctmComposite != null) { this.fBctmComposite.dispose(); }

    if (project == null) {
      TabHelper tabHelper = new TabHelper();
      project = tabHelper.getProject(configuration);
    }

    if (project.getNature("com.st.stm32cube.ide.mcu.MCUMultiCpuProjectNature") == null) {
      return false;
    } else {
      this.fBctmComposite = new Composite(this.fBctmGroup, SWT.NONE);
      GridLayoutFactory.swtDefaults().applyTo(this.fBctmComposite);
      GridDataFactory.fillDefaults().grab(true, false).applyTo(this.fBctmComposite);
    }
    
    List<String> coresShortName = new ArrayList<>();
    Mcu mcu = TargetHelper.getMcu(project);
    // Labels follow the order of this list, and the matrix indexes rows and columns in the same
    // order.
    List<Cpu> cpus = getSortedCpuList(mcu.getCpus());
    for (Cpu cpu : cpus) {
      coresShortName.add(cpu.getShortName());
    }

    // Update BCTM
    final int nbCpus = cpus.size();
    final String[] labels = new String[nbCpus];
    coresShortName.toArray(labels);
    // A square matrix with one row and one column per CPU; initializeBctmConfigurationFromConfig
    // fills it before the widget is built.
    this.fBctmConfiguration = new BreakCrossTriggeringMatrix.BctmConfiguration(nbCpus);
    initializeBctmConfigurationFromConfig(configuration, fBctmConfiguration, nbCpus);
    this.fBctm = new BreakCrossTriggeringMatrix(this.fBctmComposite, nbCpus, labels, this.fBctmConfiguration);
    this.fBctm.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    // Each cell change is logged under the debug option path and stored as the current
    // configuration, then the tab update is scheduled so performApply can save it.
    this.fBctm.addBctmListener(new BreakCrossTriggeringMatrix.BctmListener() {
      @Override
      public void selectionChanged(int coreSrc, int coreDst, boolean stop,
                                   BreakCrossTriggeringMatrix.BctmConfiguration configuration) {
        MCULoggerPlugin.debugLog(CONFIGURATION_BASE_ID, 
            Activator.isDebuggingStatic(), 
            CONFIGURATION_BASE_ID + "/debug/inner_launch_cfg", 
            String.format("Breaks on core #%d (%s) " + ((stop) ? "" : "don't ") + "stop core #%d (%s)",
            coreSrc, labels[coreSrc], coreDst, labels[coreDst]));
        fBctmConfiguration = configuration;
        refreshLaunchDialog();
      }
    });

    return true;
  }

  /**
   * Collects the CPUs into a map keyed by their numeric id and returns the map's values; a
   * duplicate id keeps only the last CPU seen, and a non-numeric id throws NumberFormatException.
   */
  private List<Cpu> getSortedCpuList(Collection<Cpu> cpus) {
    Map<Integer, Cpu> mCpus = new HashMap<>();
    for (Cpu cpu : cpus) {
      mCpus.put(Integer.parseInt(cpu.getId()), cpu);
    }
    
    return new ArrayList<>(mCpus.values());
  }

  /**
   * Attribute "CPU" + i lists the CPUs that a break on core i also stops, as names such as "CPU1".
   * Only the final character is parsed as the target index, so "CPU0" holding ["CPU1"] sets
   * breakMatrix[0][1].
   */
  private void initializeBctmConfigurationFromConfig(ILaunchConfiguration configuration,
                                                     BreakCrossTriggeringMatrix.BctmConfiguration bctmConfig, int nbCores) throws CoreException {
    for (int i = 0; i < nbCores; i++) {
      List<String> coresList = configuration.getAttribute("CPU" + i, new ArrayList<String>());

      if (!coresList.isEmpty()) {
        for (String core : coresList) {
          String index = core.substring(core.length() - 1);
          int coreNum = Integer.parseInt(index);
          bctmConfig.breakMatrix[i][coreNum] = true;
        }
      }
    }
  }


  /**
   * Function called when the user press the Apply button
   * 
   * @param configuration the resulting configuration from all Tab
   */
  @Override
  public void performApply(ILaunchConfigurationWorkingCopy configuration) {
    // Records the working copy before the MCU check so later script refresh uses this
    // configuration.
    setCurrentLaunchConfigurationWorkingCopy(configuration);
    if (!MCUDebugPlugin.isMCUProject(configuration)) {
      return;
    }
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, this.openOCDCommand.getText());
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_OTHER_OPTIONS, this.textOptionsDbg.getText());

    // Connection related options
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE,
                               ((DebugInterfaceEnum)((StructuredSelection) this.comboDbgIF.getSelection()).getFirstElement()).toString());
    // Interface is stored by toString and frequency by Double.toString, the forms initializeFrom
    // reads back with DebugInterfaceEnum.fromString and Double.parseDouble.
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE_FREQUENCY,
                               ((Double)((StructuredSelection) this.comboDbgIFFrequency.getSelection()).getFirstElement()).toString());

    // Start debug option
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE_SHAREABLE_ALLOWED,this.enableShareableDeviceOptionButton.getSelection());
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_RESET_MODE, 
                               ((IOPENOCDLaunchConfigurationConstants.ResetMode)((StructuredSelection) this.comboResetMode.getSelection()).getFirstElement()).getConfigurationAttributeKey());
    // Stored as "true" or "false" strings, matching the Boolean.parseBoolean reads in
    // initializeFrom.
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_LOW_POWER_MODE_ALLOWED,
                               Boolean.toString(this.enableLowPowerModeDebugButton.getSelection()));
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_STOP_WATCHDOG_WHEN_HALTED_ALLOWED,
                               Boolean.toString(this.enableWatchdogStopWhenHaltedButton.getSelection()));


    // Set configuration script
    configuration.setAttribute("org.eclipse.cdt.dsf.gdb.NON_STOP", false);
    // Non-stop mode is turned off and the debugger is started in remote mode against the GDB
    // server.
    configuration.setAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE",
                                 "remote");

    // The generator show option is saved only in automated mode; in end-user mode the stored flag
    // is left as it was.
    if (this.endUserProvidedScriptingModeBtn.getSelection()) {
      configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPTING_MODE,
                            MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode.END_USER_PROVIDED.getConfigurationAttributeKey());
    } else {
      configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPTING_MODE,
                              MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode.AUTOMATED_BUILD.getConfigurationAttributeKey());
      configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_GENERATOR_OPTION, this.isGeneratorShowOptionGroup);
    }
    configuration.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, this.configurationFileText.getText());

    // Set BCTM Configuration to the Launch Configuration
    TabHelper tabHelper = new TabHelper();
    // Writes the inverse of initializeBctmConfigurationFromConfig: with two CPUs and only
    // breakMatrix[0][1] set, CPU0 becomes ["CPU1"] and CPU1 an empty list. Nothing is written when
    // the matrix widget is absent or disposed.
    final int nbCpus = tabHelper.getNbCpusFromConfig(configuration);
    
    if ((this.fBctm != null) && !fBctm.isDisposed()) {
      // Update BCTM configuration
      for (int lIndex = 0; lIndex < nbCpus; lIndex++) {
        List<String> bctmCpuList = new ArrayList<>();
        for (int cIndex = 0; cIndex < nbCpus; cIndex++) {
          if (fBctmConfiguration.breakMatrix[lIndex][cIndex]) {
            bctmCpuList.add("CPU" + cIndex); //$NON-NLS-1$
          }
        }
        configuration.setAttribute("CPU" + lIndex, bctmCpuList);
      }
    }

    // Set the connect to active MCU ST boards
    if (enableShareableDeviceOptionButton.getSelection()
        && (STLinkModelProvider.INSTANCE.getSTLinks().size() > 0)) {
      // The selected probe id is saved only when exactly one table row is checked and it is an
      // STLinkModel; otherwise the stored STLINK_SELECTED value is left unchanged.
      CheckboxTableViewer stlinkTableViewer = managerStlinkTableViewer.getSTlinkTableViewer();
      if ((stlinkTableViewer != null) 
          && !stlinkTableViewer.getTable().isDisposed()) {
        Object[] checked = stlinkTableViewer.getCheckedElements();
        if (checked.length == 1) {
          if (checked[0] instanceof STLinkModel) {
            configuration.setAttribute(STLINK_SELECTED, ((STLinkModel) checked[0]).getID());
          }
        }
      }
    }
    
  }

  /**
   * Validate the tab fields
   * 
   * @return an Optional containing an Human understandable message
   * or an empty Optional if nothing go wrong
   */
  @Override
  public Optional<String> getConfigurationErrorMsg() {
    // check OpenOCD command
    if ( this.openOCDCommand.getText().isEmpty()) {
      // Checks run in order and the first failure is the message returned.
      return Optional.of(Messages.LaunchConfigurationDebuggerTab_OpenOcd_Command_Not_Specified);
    }

    // check validity of end-user provided script
    if ( !this.isOpenOcdScriptFileValid ) {
      return Optional.of(Messages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_InvalidFile_Error_Msg);
    }

    // With sharing enabled, at least one connected board is required and, when the table is alive,
    // at least one checked row.
    if (enableShareableDeviceOptionButton.getSelection()) {
      // Check if any board is connected and if any of them has been associated
      if (STLinkModelProvider.INSTANCE.getSTLinks().size() == 0) {
        return Optional.of(Messages.LaunchConfigurationDebuggerTab_STLinkClient_No_Board_Connected_Msg);
      }
      CheckboxTableViewer stlinkTableViewer = managerStlinkTableViewer.getSTlinkTableViewer();
      if ((stlinkTableViewer != null) 
          && !stlinkTableViewer.getTable().isDisposed()) {
        Object[] stlinkSelected = managerStlinkTableViewer.getSTlinkTableViewer().getCheckedElements();
        if (stlinkSelected!=null && stlinkSelected.length == 0)
          return Optional.of(Messages.LaunchConfigurationDebuggerTab_STLinkClient_No_STLink_Selected_Msg);
      }
    }
    
    return Optional.empty();
  }

  /**
   * Store the launch configuration
   */
  private void setCurrentLaunchConfigurationWorkingCopy(ILaunchConfiguration configuration) {
    // Cleared first so a failed getWorkingCopy leaves null rather than the previous configuration.
    launchConfig = null;
    if (configuration instanceof ILaunchConfigurationWorkingCopy) {
      launchConfig = (ILaunchConfigurationWorkingCopy) configuration;
    } else {
      try {
        launchConfig = configuration.getWorkingCopy();
      } catch (CoreException e) {
        MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
      }
    }
  }

  /**
   * Function executed when the connection mode changed
   * @param autoStartServer
   */
  public void connectionModeChanged(final boolean autoStartServer) {
    // Enables or disables the server-start controls together with the auto-start choice; the
    // generator show-options button is not in this set.
    this.openOCDCommand.setEnabled(autoStartServer);
    this.textOptionsDbg.setEnabled(autoStartServer);
    this.endUserProvidedScriptingModeBtn.setEnabled(autoStartServer);
    this.automatedScriptingModeBtn.setEnabled(autoStartServer);
    this.configurationFileText.setEnabled(autoStartServer);
    this.comboResetMode.getCombo().setEnabled(autoStartServer);
    this.enableLowPowerModeDebugButton.setEnabled(autoStartServer);
    this.enableWatchdogStopWhenHaltedButton.setEnabled(autoStartServer);
    this.enableShareableDeviceOptionButton.setEnabled(autoStartServer);
    this.enableShareableDeviceOptionLink.setEnabled(autoStartServer);
    this.comboDbgIF.getCombo().setEnabled(autoStartServer);
    this.comboDbgIFFrequency.getCombo().setEnabled(autoStartServer);
    this.browseConfigurationScriptFileBtn.setEnabled(autoStartServer);
    this.scanConfigurationScriptFileBtn.setEnabled(autoStartServer);
    this.openOcdCommandBrowseBtn.setEnabled(autoStartServer);
  }


  /**
   * Plain substring test, so a prefix found anywhere in the command counts as present.
   */
  private static boolean containsPrefix(String gdbCmd, String prefix) {
    return gdbCmd.contains(prefix);
  }
  
  /**
   * Any separator character in the command is taken to mean it already carries a path.
   */
  private static boolean containsPath(String gdbCmd) {
    return gdbCmd.contains(File.separatorChar + "");
  }
  
  /**
   * @return the script generator to be used
   */
  private IMxUOpenOCDScriptGenerator getOpenOCDScriptGenerator(ILaunchConfiguration config){
    // A new generator is created on each call and bound to the given configuration.
    return new MCUOpenOCDScriptGenerator(config);
  }

  /**
   * @return the OpenOCD script file path resolver to be used
   */
  private IMxUOpenOCDEnvironmentVariableResolver getOpenOCDEnvironmentVariableResolver() {
    return new MCUOpenOCDEnvironmentVariableResolver();
  }
  
  /**
   * @return the OpenOCD script interpreter to be used
   */
  private IMxUOpenOCDScriptInterpreter getOpenOCDScriptInterpreter(ILaunchConfiguration launchConfig, File openOCDScriptFile) {
    // The interpreter is built on the launchConfig field and the given script file.
    return new MCUOpenOCDScriptInterpreter(this.launchConfig, openOCDScriptFile);
  }

  /**
   * Utility to create a new local OpenOCD script if requested.
   * Launched is the use decided to click on provided / generated button.
   * Only the generated mode can generate a new local OpenOCD script.
   * 
   */
  public void refreshOpenOCDScript(ILaunchConfigurationWorkingCopy configuration) {

    // Order matters: the path field is reset to the generated script path, the original
    // configuration's script is deleted if its path differs, then the new script is generated and
    // the project refreshed.
    if (this.automatedScriptingModeBtn.getSelection()) {
      doSetDefaultLocalOpenOcdScriptFile();
    }
    
    doRemoveUselessOpenOcdScript();

    if (this.automatedScriptingModeBtn.getSelection() 
        && (getOpenOCDScriptGenerator(launchConfig).generate() != null) 
        && (this.project != null)) {
      try {
        project.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
      } catch (CoreException e) {
        MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
      }
    }
  }

  /**
   * Utility to clean up old and now useless locally generated OpenOCD script.
   * 
   */
  private void doRemoveUselessOpenOcdScript() {
    // Falls back on the parent when the working copy has no original.
    ILaunchConfiguration originalLaunchConfiguration = launchConfig.getOriginal();
    if (originalLaunchConfiguration == null) {
      // Fall back on the parent configuration
      originalLaunchConfiguration = launchConfig.getParent();
    }
    MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode originalOpenOcdScriptingMode;
    try {
      originalOpenOcdScriptingMode = MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode.fromConfigurationAttributeKey(originalLaunchConfiguration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPTING_MODE,""));
      // Cleanup applies only when the original configuration was in automated mode, since only
      // that mode produces local script files.
      if (!MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode.AUTOMATED_BUILD.equals(originalOpenOcdScriptingMode)) {
        // Nothing to be removed since scripting mode is not "generator"
        return;
      }
    } catch (CoreException e) {
      MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
      return;
    }

    // If project not available nothing more to do
    if ((project == null) || !project.exists()) {
      return;
    }

    try {
      String openOcdScript = originalLaunchConfiguration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, "");
      // The original script is deleted only when its path differs from the field, so original
      // "a.cfg" replaced by "b.cfg" removes "a.cfg", and an unchanged path keeps the file.
      if (!this.configurationFileText.getText().equals(openOcdScript)) {
        // Remove original file
        final File openOcdScriptFile = getOpenOCDEnvironmentVariableResolver().resolveScriptPath(launchConfig, openOcdScript);
        if ((openOcdScriptFile != null) && openOcdScriptFile.exists()) {
          try {
            // A failed delete is logged and the workspace refresh is skipped.
            FileUtils.delete(openOcdScriptFile.toPath());
          } catch (IOException e) {
            MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
            return;
          }

          if (project != null) {
            try {
              project.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
            } catch (CoreException e) {
              MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
            }
          }
        }
      }
    } catch (CoreException e) {
      MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
    }
  }
  
  
  /**
   * === UI === Refresh the launch configuration tab
   */
  private void refreshLaunchDialog() {
    // Tab controls are not null 
    if ((this.getControl() != null) && (this.getDebuggerTab() != null)) {
      // Only schedules the tab's update job; it does nothing before createControl has run or
      // without a debugger tab.
      this.getDebuggerTab().scheduleUpdateJob();
    }
  }
  
  
  /**
   * === UI === Return whether or not the generator show option group button is enabled or not
   * @return isGeneratorShowOptionGroupBtnEnabled indicating whether or not the show option group button is enabled
   */
  public boolean isGeneratorShowOptionGroupBtnEnabled() {
    // The button is enabled exactly when automated mode is selected.
    return this.automatedScriptingModeBtn.getSelection();
  }

  /**
   * === UI === Utility toggle to easily set visibility generator option group
   * 
   * @param isVisible boolean setting the generator option visibility
   */
  private void setGeneratorOptionGroupVisible(boolean isVisible) {
    // The button text switches between its hide and show labels; setting exclude to the inverse of
    // visibility lets the layout drop the hidden group.
    this.generatorShowOptionGroupBtn.setText(isVisible ? UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_HideGeneratorOption_Button_Label 
                                               : UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ShowGeneratorOption_Button_Label);
    this.generatorOptionGroup.setVisible(isVisible);
    this.generatorOptionGroupGridData.exclude = !isVisible;
    resizeScrolledComposite();
    refreshLaunchDialog();
  }

  /**
   * === UI === Open a file browsing window to locate OpenOCD  binary 
   * 
   * @param dialogTitle
   * @param text
   */
  private void doOnCommandBrowseButtonSelection(final String dialogTitle, final Text text) {

    FileDialog dialog = new FileDialog(getDebuggerTab().getShell(), SWT.NONE);
    dialog.setText(dialogTitle);

    // The dialog opens in the directory part of the current value: "/opt/x/openocd" gives
    // "/opt/x", and a value without a separator leaves the dialog's default directory.
    String currentPath = text.getText().trim();
    // Only use if non empty inserted path to build initial path
    int lastSeparatorIndex = currentPath.lastIndexOf(File.separator);
    if (lastSeparatorIndex != -1) {
        dialog.setFilterPath(currentPath.substring(0, lastSeparatorIndex));
    }

    currentPath = dialog.open();
    if (currentPath != null) {
      if (currentPath.contains("")) { //$NON-NLS-1$
        currentPath = DOUBLE_QUOTE + currentPath + DOUBLE_QUOTE;
      }
      // Setting the field fires its modify listener, which schedules the tab update.
      text.setText(currentPath);
    }
  }
  
  
  /**
   * === UI === Inner implementation of the browsing for locating OpenOCD script
   * This UI will be called only on the way where only one OpenOCD script
   * can be selected.
   */
  private void doOnOpenOcdScriptBrowsing() {

    // Starts in the project folder when the project exists and offers .cfg files first, then all
    // files.
    FileDialog dialog = new FileDialog(settingsComp.getShell(), SWT.NONE);
    dialog.setText(UiMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_FileSelectionDialog_Title_Label);

    // Point on the current project path
    if ((project != null) && project.exists()) {
      dialog.setFilterPath(project.getLocation().toOSString());
    }
    
    // Set extensions in order to help user
    String[] filterExt = { "*.cfg", "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$
    dialog.setFilterExtensions(filterExt);
    
    String scriptFile = dialog.open();
    if (scriptFile != null) {
      // Update the associated field
      if (this.endUserProvidedScriptingModeBtn.getSelection()) {
        currentEndUserProvidedScriptFile = scriptFile;
      } 
      doUpdateOcdScriptFilePath(scriptFile);
    }
  }


  /**
   * === UI === Utility to extract script path string and then launch the useful for 
   * OpenOCD configuration file location performs.
   * 
   * @param scriptFile script path found.
   */
  private void doUpdateOcdScriptFilePath(String scriptFile) {
    // A null or empty path skips the rewrite, but the checks at the end of the method still run.
    if ((scriptFile != null) && !scriptFile.isEmpty()) {
      if (!this.configurationFileText.isDisposed()) {
        // Update OpenOCD configuration file name
        if (this.endUserProvidedScriptingModeBtn.getSelection()) {
          currentEndUserProvidedScriptFile = scriptFile;
        }

        // The resolver turns the field value into a File against launchConfig.
        final File resolvedScriptFile = getOpenOCDEnvironmentVariableResolver().resolveScriptPath(launchConfig, scriptFile);

        // Check whether or not we should update the new local file generated file
        // Automated generator mode
        if (this.automatedScriptingModeBtn.getSelection()
            || (this.endUserProvidedScriptingModeBtn.getSelection() && resolvedScriptFile.exists())) {
        final String openOcdScriptFilePath = getOpenOCDEnvironmentVariableResolver().getOpenOCDScriptFilePath(launchConfig,
                                                                                                              resolvedScriptFile);
          // Mask the update of text field to onModify processing
          isInitializationOnGoing = true;
          
          this.configurationFileText.setText(openOcdScriptFilePath);

          // Put caret at the end of text field to highlight the latest update
          this.configurationFileText.setSelection(this.configurationFileText.getText().length());
          
          isInitializationOnGoing = false;
        }
      }
    }
    
    /* whatever the cause (fix update text value, browse or init operation ...), call the script fix 
     * point cross checking (validity, interpretability, ...) process */
    doOnOpenOcdScriptFileUpdate();
  }
  

  /**
   * === UI === Perform the fix and cross controls and updates after having edited a provided script file.
   * At the end, revise OpenOCDScript composite content.
   */
  private void doOnOpenOcdScriptFileUpdate() {
    // Check validity and interpretability of the end-user provided script
    this.isOpenOcdScriptFileValid = true;
    // In automated mode both flags stay true, so no error or warning is shown and no interpreter
    // runs.
    this.isOpenOcdScriptFileInterpretable = true;
    IMxUOpenOCDScriptInterpreter openOcdScriptInterpreter = null;
    if (this.endUserProvidedScriptingModeBtn.getSelection()) {
      File scriptFile = getOpenOCDEnvironmentVariableResolver().resolveScriptPath(launchConfig, this.configurationFileText.getText());

      if (this.endUserProvidedScriptingModeBtn.getSelection() 
          && ((scriptFile==null)||(!scriptFile.exists()))) 
        isOpenOcdScriptFileValid = false;

      if (isOpenOcdScriptFileValid) {
        // The interpreter runs only on an existing file; any Tcl, I/O or Core failure marks the
        // script as not interpretable while it still counts as valid.
        openOcdScriptInterpreter = getOpenOCDScriptInterpreter(launchConfig, scriptFile);
        try {
          openOcdScriptInterpreter.run();
        } catch (TclException | IOException | CoreException e) {
          isOpenOcdScriptFileInterpretable=false;
        }
      }
    }
    
    // A null interpreter is passed when the mode is automated or the file is invalid.
    doOnOpenOcdScriptValidation( openOcdScriptInterpreter );
  }
  
  
  /**
   * === UI === Revise OpenOCD script validation by UI (all over controls: tab state, text, etc ... )
   * 
   * @param openOcdScriptInterpreter interpreter assimilate to relaunch on current complete content
   * which is use to get current state
   */
  private void doOnOpenOcdScriptValidation(IMxUOpenOCDScriptInterpreter openOcdScriptInterpreter) {

    // Analysis legit end-user provided script ?
    if (this.endUserProvidedScriptingModeBtn.getSelection()) {

      // Reload is only possible on a valid file
      this.scanConfigurationScriptFileBtn.setEnabled(this.isOpenOcdScriptFileValid);

      // Update whole controls
      this.enableShareableDeviceOptionButton.setEnabled(!isOpenOcdScriptFileInterpretable && isSTLinkServerInstalled());


      // Perform the analysis about data holden by script for every subgroup control (shareable device, etc ... )
      if (this.isOpenOcdScriptFileInterpretable && (openOcdScriptInterpreter!=null)) {
        // In end-user mode the shareable checkbox is editable only when the script cannot be
        // interpreted and the server is installed; when the script is interpreted, the
        // interpreter's result sets the checkbox instead.
        doOnOpenOcdScriptInterpretation(openOcdScriptInterpreter);
      }
    }
    
    // Update new properties on composite
    this.invalidConfigurationScriptFileErrorComposite.setVisible(!this.isOpenOcdScriptFileValid);
    // exclude mirrors the validity flag so the error row takes no space while the file is valid;
    // the warning row below follows interpretability the same way.
    this.invalidConfigurationScriptFileErrorGridData.exclude = this.isOpenOcdScriptFileValid;

    this.nonInterpretableConfigurationScriptFileWarningComposite.setVisible(!this.isOpenOcdScriptFileInterpretable);
    this.nonInterpretableConfigurationScriptFileWarningGridData.exclude = this.isOpenOcdScriptFileInterpretable;

    // refresh overall launch
    refreshLaunchDialog();
    
  }


  /**
   * === UI === Revise various UI control on OpenOCD script interpretation
   * 
   * @param openOcdScriptInterpreter interpreter assimilate to relaunch on current complete content
   * which is use to get current state
   */
  private void doOnOpenOcdScriptInterpretation(IMxUOpenOCDScriptInterpreter openOcdScriptInterpreter) {

    // Apply the shareable device setting found by the interpreter
    enableShareableDeviceOptionButton.setSelection(openOcdScriptInterpreter.isShareableDeviceEnabled());
    // Re-applies the probe table visibility for the value just read from the script.
    doOnSetShareableDeviceUpdate();
    
  }
  
  
  /**
   * === UI === Setup the good layout for the UI among the choice made by user
   */
  private void doRunUiLogic() {

    // Processing controls which are dependent on scripting mode
    doOnScriptingModeUpdate();
    
  }
  

  /**
   * === UI === Utility to update right visibility among the left panel choice
   */
  private void doOnScriptingModeUpdate() {
    
    // Update whole controls
    this.generatorShowOptionGroupBtn.setEnabled(isGeneratorShowOptionGroupBtnEnabled());


    // Hide automatically the generator option group in user-provided case
    if (this.automatedScriptingModeBtn.getSelection()) {
      // Revise current generator option group visibility
      setGeneratorOptionGroupVisible(this.isGeneratorShowOptionGroup);
    } else {
      // Hides the group in end-user mode without changing isGeneratorShowOptionGroup, so the
      // user's choice returns when switching back to automated.
      setGeneratorOptionGroupVisible(false);
    }

    // Update enable controls
    if (this.automatedScriptingModeBtn.getSelection()) {
      // In automated mode sharing depends only on the server being installed. In end-user mode it
      // is disabled here, but the validation reached through doSetDefaultLocalOpenOcdScriptFile
      // below runs later and may enable it again.
      this.enableShareableDeviceOptionButton.setEnabled(isSTLinkServerInstalled());
    } else {
      this.enableShareableDeviceOptionButton.setEnabled(false);
    }


    // Update enable controls
    this.configurationFileText.setEditable(!this.automatedScriptingModeBtn.getSelection());
    // In automated mode the generated path is read-only and browse and reload are disabled; in
    // end-user mode the later validation enables reload only for a valid file.
    this.browseConfigurationScriptFileBtn.setEnabled(!this.automatedScriptingModeBtn.getSelection());
    this.scanConfigurationScriptFileBtn.setEnabled(!this.automatedScriptingModeBtn.getSelection());

    
    // Update default local script properties
    doSetDefaultLocalOpenOcdScriptFile();

    // Update shareable option
    doOnSetShareableDeviceUpdate();
    
  }
  
  
  /**
   * === UI === Enable / disable the shareable button option
   */
  private void updateStateSTLinkClientSetup() {
    // Without a server the checkbox is disabled and the help link is shown. The table follows the
    // checkbox state even when it is disabled, so a checkbox checked earlier still shows the
    // table.
    if (!isSTLinkServerInstalled()) {
      this.enableShareableDeviceOptionButton.setEnabled(false);
      this.enableShareableDeviceOptionLink.setVisible(true);
    } else {
      this.enableShareableDeviceOptionLink.setVisible(false);
    }
    this.managerSTLinkClientTableComposite.setVisible(this.enableShareableDeviceOptionButton.getSelection());
    ((GridData) this.managerSTLinkClientTableComposite.getLayoutData()).exclude = !this.enableShareableDeviceOptionButton.getSelection();

    // Probes are refreshed only while sharing is checked and the table viewer exists.
    if (this.enableShareableDeviceOptionButton.getSelection() && this.managerStlinkTableViewer != null) {
      refreshManager();
    }

    resizeScrolledComposite();
  }


  /**
   * === UI === Call old or new default script generation when launch mode change
   */
  private void doSetDefaultLocalOpenOcdScriptFile() {
    // In end-user mode the path is the remembered path, else the stored attribute, else the
    // generated local script path, and the result is remembered. In automated mode it is always
    // the generated local script path.
    String scriptFile = null;
    
    if (this.endUserProvidedScriptingModeBtn.getSelection()) {
      if (this.currentEndUserProvidedScriptFile != null) {
        scriptFile = this.currentEndUserProvidedScriptFile;
      } else {
        try {
          scriptFile = this.launchConfig.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT,"");
          if (scriptFile.equals("")) {
            scriptFile = getOpenOCDEnvironmentVariableResolver().getOpenOCDScriptFilePath(launchConfig,
                                                                                          IMxUOpenOCDScriptGenerator.getLocalScriptFile(launchConfig));
          }
          currentEndUserProvidedScriptFile = scriptFile;
        } catch (CoreException e) {
          MCULoggerPlugin.logException(MCUDebugPlugin.getUniqueIdentifier(), e);
        }
      }
    } else {
      scriptFile = getOpenOCDEnvironmentVariableResolver().getOpenOCDScriptFilePath(launchConfig,
                                                                                    IMxUOpenOCDScriptGenerator.getLocalScriptFile(launchConfig));
    }

    // Every mode change goes through doUpdateOcdScriptFilePath, which also reruns the existence
    // and interpreter checks.
    doUpdateOcdScriptFilePath(scriptFile);
  }
  
  
  /**
   * === UI === Perform the ST-LINK Client UI update based on interface decision for button
   */
  private void doOnSetShareableDeviceUpdate() {
    
    // Update launch tab properties of this option
    updateStateSTLinkClientSetup();
    
  }

  /**
   * Refresh the tab according to the refresh button of the manager
   */
  private void refreshManager() {
    // The table, count label and tab update are refreshed only when updateSTLinks returns true.
    // The stored probe id is passed to the table refresh, or an empty id when reading it fails.
    if (STLinkModelProvider.INSTANCE.updateSTLinks()) {
      try {
        managerStlinkTableViewer.refresh(this.launchConfig.getAttribute(STLINK_SELECTED,""));
      } catch (CoreException e1) {
        managerStlinkTableViewer.refresh("");
      }
      nbBoardConnectedLabel.setText
      (String.format(UiMessages.LaunchConfigurationDebuggerTab_STLinkClient_Board_Connected_Msg
          ,Integer.toString(STLinkModelProvider.INSTANCE.getSTLinks().size())));
      refreshLaunchDialog();
    }
  }

  /**
   * Launch at Tab creation to initialize it.
   */
  private void initializeSTLinkTableViewer() {
    // The count label is created before the table so it sits above it;
    // managerSTLinkClientTableComposite must already exist.
    nbBoardConnectedLabel = new Label(managerSTLinkClientTableComposite, SWT.NONE);
    nbBoardConnectedLabel.setLayoutData(new GridData());
    managerStlinkTableViewer = new ManagerSTLinkCheckboxTableViewer(managerSTLinkClientTableComposite);
    // Any probe event from the table schedules the tab update so validation sees the new state.
    managerStlinkTableViewer.addEventListener(new ManagerSTLinkCheckboxTableViewer.STLinkEventListener() {
      @Override
      public void eventAppear() {
        refreshLaunchDialog();
    }});
    // The table's own refresh button reloads probes and resizes the scrolled area for the new row
    // count.
    managerStlinkTableViewer.getRefreshButton().addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        refreshManager();
        resizeScrolledComposite();
      }
    });
  }
  
  /**
   * === UI Utility === Return if the ST-LINK server is installed. based on search method of getSTLinkServerLocation()
   * from STLinkTcpClient (package: com.st.stm32cube.ide.mcu.debug.stlinkclient)
   *
   * @return true/false
   */
  private boolean isSTLinkServerInstalled() {
    // The server counts as installed whenever STLinkTcpClient finds a location for it.
    String stLinkServerLocation = STLinkTcpClient.getSTLinkServerLocation();
    return (stLinkServerLocation != null);
  }

  /**
   * Looks up the OpenOCD location from the external tools plugin; lookup failures are wrapped in a
   * CoreException carrying this plugin id.
   */
  @Override
  public String getServerWorkingDir() throws CoreException {
    try {
      return MCUExternalToolsPlugin.getGdbServerLocation("MCU_OPENOCD_KEY");
    } catch (IllegalArgumentException | InterruptedException | URISyntaxException | IOException e) {
      throw new CoreException(new Status(IStatus.ERROR, 
                                         CONFIGURATION_BASE_ID, 
                                         "Failed to find OpenOCD install location", 
                                         e));
    }
  }

  @Override
  public String getServerInstallLocation() throws CoreException {
    try {
      // The install location is the server folder, a separator and the binary name for the same
      // key.
      return MCUExternalToolsPlugin.getGdbServerLocation("MCU_OPENOCD_KEY")
             + File.separatorChar
             + MCUExternalToolsPlugin.getBinaryName("MCU_OPENOCD_KEY");
    } catch (IllegalArgumentException | InterruptedException | URISyntaxException | IOException e) {
      throw new CoreException(new Status(IStatus.ERROR, 
                                         CONFIGURATION_BASE_ID, 
                                         "Failed to find OpenOCD install location", 
                                         e));
    }
  }

  @Override
  public Map<String, String> getServerStartEnvironment() {
    // The start environment comes from the external tools plugin under the resolver key.
    return MCUExternalToolsPlugin.getGdbServerEnvironment("MCU_RESOLVER_KEY");
  }

  @Override
  public boolean generateServerStartFiles(ILaunchConfiguration configuration) {
    // Generation counts as successful whenever generate returns a non-null result.
    if (this.getOpenOCDScriptGenerator(configuration).generate() != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns an empty list when the script cannot be resolved to an existing file. Otherwise it
   * builds debug or run arguments from the script, port and split extra options; any other mode
   * also gives an empty list.
   */
  @Override
  public List<String> getServerStartArguments(ILaunchConfiguration configuration, String mode) throws CoreException {
    List<String> arguments = new ArrayList<>();

    int storedPort = configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 
                                                IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PORT);
    final File scriptFile = getOpenOCDEnvironmentVariableResolver().resolveOpenOCDScriptPath(configuration);
    if ((scriptFile != null) && scriptFile.exists()) {
      String openocdPort = String.valueOf(IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PORT);
      // Only ports 1 to 65535 are used; a stored 0 or 70000 falls back to the default port.
      if (storedPort > 0 && storedPort <= 65535) {
        openocdPort = "" + storedPort;
      }
      IMxUOpenOCDCmdGenerator openOcdCmdGenerator = new MCUOpenOCDCmdGenerator(configuration,scriptFile);
      String openocdOptions = configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_OTHER_OPTIONS, "");
      List<String> otherOptions = new ArrayList<>();
      if (openocdOptions != null && !openocdOptions.isEmpty()) {
        // Tokens are either runs without whitespace or double-quoted strings: -d3 "a b" -c x
        // yields -d3, "a b", -c and x, with the quotes kept until the cleanup below.
        Matcher m = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(openocdOptions);
        while (m.find()) {
          otherOptions.add(m.group(1));
        }
      }
      // Debug mode passes a null first argument to the command generator; run mode needs the
      // program path.
      if (mode.equals(ILaunchManager.DEBUG_MODE)) {
        arguments.addAll(openOcdCmdGenerator.getDebugCmd(null,
                                                         openocdPort, 
                                                         otherOptions.toArray(new String[0])));
      } else if (mode.equals(ILaunchManager.RUN_MODE)) {
        // The program is CDT's program attribute, relative to the project's folder.
        IPath programPath = new Path(configuration.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""));
        IProject programProject = MCUDebugPlugin.getProject(configuration);
        // A relative program path is joined to the project location: Debug/app.elf in a project at
        // /ws/p becomes /ws/p/Debug/app.elf.
        if (!programPath.isAbsolute() && (programProject != null)) {
          programPath = programProject.getLocation().append(programPath);
        }
        arguments.addAll(openOcdCmdGenerator.getRunCmd(programPath, 
            otherOptions.toArray(new String[0])));
      }
      // On Windows backslashes become forward slashes, and double quotes are removed from every
      // argument since each list element is already passed as one argument.
      arguments = arguments.stream().map(cmd -> {
        String newCmd = cmd;
        if(System.getProperty("os.name").startsWith("Windows")) { 
          newCmd = newCmd.replace('\\', '/');
        }
        if(newCmd.contains("\"")) { 
          newCmd = newCmd.replace("\"", "");
        }
        return newCmd;
      }).collect(Collectors.toList());
    }

    return arguments;
  }
  

  /**
   * Runs only when sharing is stored as enabled: it opens a client, refreshes it and lists probes,
   * then chooses the probe whose USB key is stored in the dialog settings section named by the
   * saved probe id.
   */
  @Override
  public void preLaunchCheck(ILaunchConfiguration config) throws CoreException {

    // if Shareable Device Option is selected, select the chosen ST-LINK on the ST-LINK server
    if (config.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE_SHAREABLE_ALLOWED, false)) {
      STLinkTcpClient stLinkTcpClient = ManagerSTLinkClient.openClient();
      stLinkTcpClient.refresh();
      stLinkTcpClient.get_stlink_list();

      String stlinkChosen = config.getAttribute(STLINK_SELECTED,"");
      // With no board chosen, or no stored USB key, nothing is chosen; the client is closed either way.
      if (!stlinkChosen.isEmpty()) {
        IDialogSettings idSection = MCUDebugPlugin.getSTLinkDialogSettings().getSection(stlinkChosen);
        if (idSection != null) {
          String usb_key = idSection.get(UiMessages.STLinkClient_Usb_Key);
          if (usb_key != null) { stLinkTcpClient.choose_stlink(usb_key); }
        }
      }
      ManagerSTLinkClient.closeClient(stLinkTcpClient);
    }
  }

  @Override
  public boolean getAutoStartDefault() {
    // New configurations start the GDB server automatically by default.
    return true;
  }

  @Override
  public void doSystemResetAndHalt(Collection<String> commands) {
    // Appends a monitor command that GDB forwards to the OpenOCD server to reset and halt the
    // target.
    commands.add("monitor reset halt");
  }

  /**
   * Adds no commands for this hardware.
   */
  @Override
  public void doReset(ILaunchConfiguration configuration, Collection<String> commands) throws CoreException {
  }

  @Override
  public void doOnApply(ILaunchConfigurationWorkingCopy configuration) {
    // refreshOpenOCDScript works on the launchConfig field, which performApply has just pointed at
    // the applied configuration.
    this.refreshOpenOCDScript(configuration);
  }
}
