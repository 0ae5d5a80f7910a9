/*
 * Stores the progress of long-running processes as ProcessProgress entities, so one caller can
 * create and update a record by its key while others read it or its percentage. Each method looks
 * the record up by key within its own call, and the bean holds no state between calls.
 */
package fr.callalin.mri.service.imageDatabase;

import fr.callalin.mri.wide.util.ProcessProgress;

import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

@Stateless

@Remote({ProcessProgressService.class})
public class ProcessProgressBean implements ProcessProgressService {
    @PersistenceContext
    protected EntityManager em;

    public long createProgress(long currentValue, long maxValue) {
        return createProgress(currentValue, maxValue, "");
    }


    // flush writes the new row at once so its generated key can be read and returned.
    public long createProgress(long currentValue, long maxValue, String description) {
        ProcessProgress progress = new ProcessProgress(currentValue, maxValue, description);

        em.persist(progress);
        em.flush();
        return progress.getKey();
    }

    public void deleteProgress(long key) {
        ProcessProgress progress = em.find(ProcessProgress.class, key);
        if (progress != null) em.remove(progress);
    }

    // Integer division truncates, so current 1 of max 3 gives 33. A missing record or a max of 0
    // gives 0, and a current value above max gives more than 100.
    public int getPercentageProgress(long key) {
        ProcessProgress progress = em.find(ProcessProgress.class, key);
        if ((progress != null) && (progress.getMaxValue() != 0)) {
            return (int) (progress.getCurrentValue() * 100 / progress.getMaxValue());
        }
        return 0;
    }

    public ProcessProgress getProgress(long key) {
        return em.find(ProcessProgress.class, key);
    }

    // An unknown key returns false and changes nothing; otherwise flush writes the new values
    // within this call.
    public boolean updateProgress(long key, long currentValue, long maxValue) {
        ProcessProgress progress = em.find(ProcessProgress.class, key);
        if (progress == null) {
            return false;
        }
        progress.setCurrentValue(currentValue);
        progress.setMaxValue(maxValue);
        em.flush();
        return true;
    }

    public boolean updateProgress(long key, long currentValue) {
        ProcessProgress progress = em.find(ProcessProgress.class, key);
        if (progress == null) {
            return false;
        }
        progress.setCurrentValue(currentValue);
        em.flush();
        return true;
    }
}
