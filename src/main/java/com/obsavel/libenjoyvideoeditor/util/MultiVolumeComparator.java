/*
 * Orders FxVolumeEntity items by startTime, then by endTime, ascending unless built with
 * STATE_DOWN, which reverses the comparison by swapping the two arguments.
 */
package com.obsavel.libenjoyvideoeditor.util;

import com.obsavel.libenjoyvideoeditor.database.entity.FxVolumeEntity;

import java.util.Comparator;

public class MultiVolumeComparator implements Comparator<FxVolumeEntity> {
	public static final int STATE_DOWN = -1;
	public static final int STATE_UP = 1;
	/**
	 * Defaults to 0, so the no-argument constructor and any value other than STATE_DOWN sort
	 * ascending.
	 */
	private int state;

	public MultiVolumeComparator() {
	}

	public MultiVolumeComparator(int state) {
		this.state = state;
	}

	@Override
	public int compare(FxVolumeEntity arg0, FxVolumeEntity arg1) {
		if (this.state == STATE_DOWN)
			return sortDown(arg0, arg1);
		return sortUp(arg0, arg1);
	}

	/**
	 * 降序
	 */
	private int sortDown(FxVolumeEntity arg0, FxVolumeEntity arg1) {
		return sortUp(arg1, arg0);
	}

	/**
	 * 升序：先判断startTime(开始时间)，后判断endTime(结束时间)
	 */
	public int sortUp(FxVolumeEntity arg0, FxVolumeEntity arg1) {
		if (null != arg0 && null != arg1) {
			int val1 = arg0.startTime;
			int val2 = arg1.startTime;
			if (val1 != val2) {
				return Integer.valueOf(val1).compareTo(val2);
			} else {
				val1 = arg0.endTime;
				val2 = arg1.endTime;
				return Integer.valueOf(val1).compareTo(val2);
			}
		}
		// A null on either side compares as equal to anything.
		return 0;
	}
}
