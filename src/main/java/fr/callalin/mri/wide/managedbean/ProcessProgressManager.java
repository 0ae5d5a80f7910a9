/*
 * View-scoped bean behind a polled progress bar for a background process. startProcess resets the
 * bar, and each getProgressBarValue call finds the process key in the FileBrowser or, failing
 * that, in the session, then reads the percentage from ProcessProgressService. The finishing flag
 * makes completion take two polls: the first poll that sees the end returns 100, the next calls
 * finishProcess on the stored launcher or on the FileBrowser and returns 101.
 */
package fr.callalin.mri.wide.managedbean;

import fr.callalin.mri.filemanagersystem.web.DownloadUtil;
import fr.callalin.mri.service.imageDatabase.ProcessProgressService;
import fr.callalin.mri.wide.util.ProcessLauncher;

import java.io.Serializable;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

@ManagedBean(name = "processProgressManager")
@ViewScoped
public class ProcessProgressManager implements Serializable {

    private static final long serialVersionUID = 1L;
    private ProcessProgressService processProgressService;
    private boolean progressBarStarted = false;
    private int progressBarValue;
    boolean pollOnce = true;
    private boolean finishing;
    private ProcessLauncher processLauncher;

    /**
     * The base reset runs first, then the launcher is stored so completion calls its finishProcess
     * instead of the FileBrowser's; null keeps the current view.
     */
    public String startProcess(ProcessLauncher processLauncher) {
        startProcess();
        this.processLauncher = processLauncher;
        return null;
    }

    public String startProcess() {
        setProgressBarStarted(true);
        setPollOnce(true);
        setFinishing(false);
        setProgressBarValue(0);
        return null;
    }

    public boolean isProgressBarStarted() {
        return progressBarStarted;
    }

    public void setProgressBarStarted(boolean progressBarStarted) {
        this.progressBarStarted = progressBarStarted;
    }

    public int getProgressBarValue() {

        final long processProgressKey = getProcessProgressKey();
        // Without a key the bar reports 0 and the service is not queried.
        if (processProgressKey == 0) {
            return 0;
        }
        final ProcessProgressService processProgressService = getProcessProgressService();
        progressBarValue = processProgressService.getPercentageProgress(processProgressKey);
        // A 0 percentage with no progress record means the process is gone: the first such poll
        // returns 100 and sets finishing, and the next finishes and returns 101 with the stored
        // value -1.
        if (progressBarValue == 0 && processProgressService.getProgress(processProgressKey) == null) {
            if (isFinishing()) {
                if (processLauncher != null) {
                    processLauncher.finishProcess();
                } else {
                    FileBrowser.getCurrent().finishProcess();
                }
                setProgressBarStarted(false);
                setProgressBarValue(-1);
                return 101;
            }
            setFinishing(true);
            setPollOnce(true);
            return 100;
        }

        // Once finishing, each poll adds 1, so a service still reporting 100 yields 101 on the
        // following poll and triggers completion below.
        if (finishing) {
            progressBarValue++;
        }

        if (progressBarValue > 100) {
            if (processLauncher != null) {
                processLauncher.finishProcess();
            } else {
                FileBrowser.getCurrent().finishProcess();
            }
            setProgressBarStarted(false);
            setProgressBarValue(-1);
            setPollOnce(true);
            return 101;
        }

        if (progressBarValue == 100) {
            setFinishing(true);
            setPollOnce(true);
        }
        return progressBarValue;
    }

    private long getProcessProgressKey() {
        // A non-zero key from the FileBrowser wins; the session attribute is the fallback, and 0
        // means no process.
        long keyProcessProgress = FileBrowser.getCurrent().getKeyProcessProgress();
        if (keyProcessProgress != 0) {
            return keyProcessProgress;
        }
        final ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
        final HttpSession session = ((HttpServletRequest) externalContext.getRequest()).getSession();
        if (session.getAttribute(DownloadUtil.SessionAttribute.ID_PROCESS_PROGRESS.name()) == null) {
            return 0l;
        }
        // The session attribute must hold a Long, or the cast throws ClassCastException.
        return (Long) session.getAttribute(DownloadUtil.SessionAttribute.ID_PROCESS_PROGRESS.name());
    }

    public String cancelProgress() {
        setProgressBarStarted(false);
        // Deletes the progress record under the current key, which is 0 when no process is found.
        getProcessProgressService().deleteProgress(getProcessProgressKey());
        setProgressBarValue(-1);
        setPollOnce(true);
        return null;
    }

    public void setProgressBarValue(int progressBarValue) {
        this.progressBarValue = progressBarValue;
    }

    public ProcessProgressService getProcessProgressService() {
        // Lookup is lazy; on failure the stack trace is printed and the field stays null, so the
        // next call tries again.
        if (processProgressService == null) {
            try {
                processProgressService = (ProcessProgressService) new InitialContext().lookup(ProcessProgressService.class.getName());
            } catch (NamingException e) {
                e.printStackTrace();
            }
        }
        return processProgressService;
    }

    public void setProcessProgressService(ProcessProgressService processProgressService) {
        this.processProgressService = processProgressService;
    }

    public boolean isPollOnce() {
        return pollOnce;
    }

    public void setPollOnce(boolean pollOnce) {
        this.pollOnce = pollOnce;
    }

    public void stopProcess() {
        setProgressBarStarted(false);
    }

    public boolean isFinishing() {
        return finishing;
    }

    public void setFinishing(boolean finishing) {
        this.finishing = finishing;
    }

}
