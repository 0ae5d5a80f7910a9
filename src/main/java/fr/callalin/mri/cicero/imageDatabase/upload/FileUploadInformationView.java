/*
 * Draws one upload as a Swing panel and keeps it in step with the FileUploadInformation it
 * observes. The model's status at construction picks the layout: a broken upload gets its file
 * name and its messages in red, and any other upload gets the name, status text, a progress bar
 * and further status text. A mouse press calls the model's toggleSelected, the model notifies its
 * observers, and update here either recolours the background for selection aspects or refreshes
 * the texts and bar for UPLOAD_INFORMATION.
 */
package fr.callalin.mri.cicero.imageDatabase.upload;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.BevelBorder;

public class FileUploadInformationView extends JPanel implements Observer {
    private static final long serialVersionUID = 1L;

    /**
     * Aspects are passed as the notifyObservers argument, and update compares them by identity.
     */
    public static enum Aspect{NEW_SELECTION, UPLOAD_INFORMATION, SELECTION_CTRL, SELECTION_CALLBACK, SELECTION_SHIFT };

    private JLabel fileNameLabel = null;
    private JProgressBar progressBar = null;
    private JLabel uploadStatusLabel = null;
    private JLabel hostAndFolderLabel = null;
    private JLabel moreUploadStatusLabel = null;

    private FileUploadInformation model;

    private Color selectedBackgroundColor = new Color(184, 207, 229, 255);
    private Color unselectedBackgroundColor = new Color(255, 255, 255, 255);
    private Color borderColor = new Color(99, 130, 191, 255);

    /**
     * This constructor leaves model null, so initialize builds nothing.
     */
    public FileUploadInformationView() {
        super();
        initialize();
    }

    public FileUploadInformationView(FileUploadInformation model) {
        super();
        this.model = model;
        // The view registers as an observer before the panel is built, so the model's observer
        // list keeps a reference to this view.
        this.model.addObserver(this);
        // The layout is chosen once, from the status at construction; a later change to or from
        // BROKEN does not rebuild it.
        if (this.model.getStatus() == FileUploadInformation.BROKEN) initializeErrorView();
        else initialize();
    }

    private void initializeErrorView(){
    	fileNameLabel = new JLabel();
    	fileNameLabel.setText(model.getFilename());
    	fileNameLabel.setFont(new Font("Dialog", Font.BOLD, 14));
    	this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    	this.add(fileNameLabel, null);
    	// Adds one red label per model message, in list order; an empty list leaves only the file
    	// name.
    	for (String message: model.getMessages()){
        	final JLabel label = new JLabel(message);
        	label.setForeground(Color.RED);
        	this.add(label);
    	}
        this.add(Box.createHorizontalGlue());
        setBorder(BorderFactory.createLineBorder(borderColor));
        setBackground(unselectedBackgroundColor);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                Aspect aspect = Aspect.NEW_SELECTION;
                // Shift is tested last, so a press with both Ctrl and Shift gives SELECTION_SHIFT,
                // and a plain press gives NEW_SELECTION.
                if ((e.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                    aspect = Aspect.SELECTION_CTRL;
                }
                if ((e.getModifiers() & MouseEvent.SHIFT_MASK) != 0) {
                    aspect = Aspect.SELECTION_SHIFT;
                }
                model.toggleSelected(aspect);
            }
        });
    }

    private void initialize() {
        if (model == null) return;

        moreUploadStatusLabel = new JLabel();
        moreUploadStatusLabel.setText(model.getMoreUploadStatusString());
        moreUploadStatusLabel.setEnabled(false);

        hostAndFolderLabel = new JLabel();
        hostAndFolderLabel.setText(model.getHostname() + ": " + model.getFilename());
        hostAndFolderLabel.setEnabled(false);

        uploadStatusLabel = new JLabel();
        uploadStatusLabel.setText(model.getUploadStatusString());
        uploadStatusLabel.setEnabled(false);

        fileNameLabel = new JLabel();
        fileNameLabel.setText(model.getFilename());
        fileNameLabel.setFont(new Font("Dialog", Font.BOLD, 14));

        // This sets a fixed starting size; the BoxLayout below stacks the added components from
        // top to bottom.
        this.setSize(324, 98);

        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.add(fileNameLabel, null);
        this.add(uploadStatusLabel, null);
        // getProgressBar builds the bar on its first call, so this call creates it for the normal
        // view.
        this.add(getProgressBar(), null);
        this.add(moreUploadStatusLabel, null);

        setBorder(BorderFactory.createLineBorder(borderColor));
        setForeground(Color.RED);
        setBackground(unselectedBackgroundColor);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                Aspect aspect = Aspect.NEW_SELECTION;
                if ((e.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
                    aspect = Aspect.SELECTION_CTRL;
                }
                if ((e.getModifiers() & MouseEvent.SHIFT_MASK) != 0) {
                    aspect = Aspect.SELECTION_SHIFT;
                }
                model.toggleSelected(aspect);
            }
        });
    }

	@Override
	public void update(Observable model, Object arg) {
		// Only these three selection aspects reach handleSelection; SELECTION_SHIFT and any other
		// argument fall through to the next test. update runs on whichever thread calls
		// notifyObservers.
		if (arg == Aspect.NEW_SELECTION || arg == Aspect.SELECTION_CALLBACK || arg == Aspect.SELECTION_CTRL) {
			handleSelection();
		}
		if (arg == Aspect.UPLOAD_INFORMATION) {
			handleUploadInformation();
		}
	}
	
	private void handleUploadInformation() {
		// Only the error view lacks the status labels; its progress bar exists only if asked for from
		// outside, and is not shown.
		if (uploadStatusLabel == null) return;
		// The bar's 0..100 range matches getCurrentProgress, which is the rounded percentage.
		progressBar.setValue(model.getCurrentProgress());
		uploadStatusLabel.setText(model.getUploadStatusString());
		moreUploadStatusLabel.setText(model.getMoreUploadStatusString());
        hostAndFolderLabel.setText(model.getHostname() + ": " + model.getFilename());
        fileNameLabel.setText(model.getFilename());
        validate();
        repaint();
	}

    private void handleSelection() {
        // The background shows the model's selection flag at the time of the notification,
        // whatever aspect triggered it.
        if (model.isSelected()) {
            setBackground(selectedBackgroundColor);
        } else {
            setBackground(unselectedBackgroundColor);
        }
        validate();
        repaint();
    }

    public JProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = new JProgressBar();
            progressBar.setLayout(new BorderLayout());
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
            progressBar.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            // This reads the model, so it needs a non-null model; the no-argument constructor
            // leaves the model null.
            progressBar.setValue(model.getCurrentProgress());
        }
        return progressBar;
    }
}
