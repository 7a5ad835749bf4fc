package com.welletec.fatapptrunk;

/**
 * One-time initialisation, done in stages that each run their tasks in the order added.
 */
public class OneTimeInit {

	public interface Stage {
		void addTask(Runnable r);
	}
}
