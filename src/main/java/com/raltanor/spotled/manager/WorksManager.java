package com.raltanor.spotled.manager;

import com.raltanor.spotled.db.WorksDao;
import com.raltanor.spotled.entity.SingleWork;
import com.raltanor.spotled.entity.Works;

import java.util.ArrayList;
import java.util.List;

/**
 * Front of WorksDao. Works are read from the database on demand (they carry large item data); only
 * the list of server works ids of the stored works is kept in memory, for the square page.
 */
public class WorksManager {

    private WorksDao worksDao;
    private List<Integer> worksIds = new ArrayList<>();

    public WorksManager(WorksDao worksDao) {
        this.worksDao = worksDao;
    }

    public void init() {
        this.worksIds = worksDao.getWorksIds();
    }

    /**
     * Newest first, by the time of the last save. page is a row offset.
     */
    public List<Works> getWorks(int page, int pageSize, int col, int row) {
        return worksDao.getWorks(page, pageSize, col, row);
    }

    public Works getWorks(int id) {
        return worksDao.getWorks(id);
    }

    public Works getWorksOfWorksId(int worksId) {
        return worksDao.getWorksOfWorksId(worksId);
    }

    public List<Works> getWorksOfType(int type, int col, int row) {
        return worksDao.getWorksOfType(type, col, row);
    }

    public SingleWork[] getSingleWork(int id) {
        return worksDao.getSingleWorks(id);
    }

    public List<Integer> getWorksIds() {
        return new ArrayList<>(worksIds);
    }

    /**
     * Stamps the save time, which orders the list. On success works gets its new row id.
     */
    public int addWorks(Works works) {
        works.setTime(System.currentTimeMillis());
        int code = worksDao.addWorks(works);
        if (code != 0) {
            return code;
        }
        this.worksIds = worksDao.getWorksIds();
        return 0;
    }

    public int updateWorks(Works works) {
        return updateWorks(works, true);
    }

    /**
     * With isUpdateTime false the works keeps its place in the list (used when it is only played).
     */
    public int updateWorks(Works works, boolean isUpdateTime) {
        if (isUpdateTime) {
            works.setTime(System.currentTimeMillis());
        }
        int code = worksDao.updateWorks(works);
        if (code != 0) {
            return code;
        }
        this.worksIds = worksDao.getWorksIds();
        return 0;
    }

    public int deleteWorks(Works works) {
        int code = worksDao.deleteWorks(works.getId());
        if (code != 0) {
            return code;
        }
        this.worksIds = worksDao.getWorksIds();
        return 0;
    }
}
