package lcsb.mapviewer.persist.dao;

import lcsb.mapviewer.model.job.MinervaJob;

/**
 * Filter keys for querying MinervaJob entities; each constant selects one job attribute to match.
 */
public enum MinervaJobProperty implements MinervaEntityProperty<MinervaJob> {

  /**
   * Type of object related to the job.
   */
  EXTERNAL_OBJECT_TYPE,
  /**
   * Id of the object related to the job.
   */
  EXTERNAL_OBJECT_ID,
  /**
   * Job type.
   */
  JOB_TYPE,
  /**
   * Job status.
   */
  JOB_STATUS,
  /**
   * Accessible project ids list.
   */
  ACCESSIBLE_PROJECT_IDS

}
