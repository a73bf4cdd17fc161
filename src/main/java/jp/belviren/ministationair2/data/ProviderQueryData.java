/*
 * Caches query results in a map keyed by source type and position, alongside a Cursor and a begin
 * position. Every map access locks on mDataArray. Because LinkedHashMap keeps insertion order, its
 * first key is the oldest entry, so inserts evict from the front once more than 50 entries are
 * held.
 */
package jp.belviren.ministationair2.data;

import android.database.Cursor;

import java.util.LinkedHashMap;

public class ProviderQueryData<T> {
	private final int MAX_ARRAY_SIZE = 50;

	public String mSQLCommand;
	public String mCheckValue;
	public LinkedHashMap<String, T> mDataArray = new LinkedHashMap<String, T>();
	public Cursor mCursor = null;
	public long mBeginPosition = -1;

	/**
	 * Builds the map key from both parts, for example type 2 and position 15 give "2-15".
	 */
	private String getHashKeyValue(int SourceType, long Position) {
		return SourceType + "-" + Position;
	}

	/**
	 * Clear runs first so that this object's own cursor is closed. Only the begin position and the
	 * cached entries come from the source; its cursor, SQL and check value are not copied.
	 */
	public void CopyFrom(ProviderQueryData<T> SourceData) {
		Clear();
		synchronized (this.mDataArray) {
			this.mBeginPosition = SourceData.mBeginPosition;
			this.mDataArray.putAll(SourceData.mDataArray);
		}
	}

	public void Clear() {
		synchronized (this.mDataArray) {
			if ((this.mCursor != null) && (!this.mCursor.isClosed())) {
				this.mCursor.close();
			}
			// Resets to 0, not to the -1 that a new instance starts with.
			this.mBeginPosition = 0;
			this.mDataArray.clear();
		}
	}

	public T GetDataFromArray(int SourceType, long Position) {
		String identifyStr = getHashKeyValue(SourceType, Position);
		synchronized (mDataArray) {
			return mDataArray.get(identifyStr);
		}
	}

	/**
	 * Adds only when the key has no entry or maps to null, so an existing value stays unchanged.
	 * After the add, the loop drops the oldest entries until 50 remain.
	 */
	public void InsertDataToArray(int SourceType, long Position, T Data) {
		String identifyStr = getHashKeyValue(SourceType, Position);

		synchronized (mDataArray) {
			if (mDataArray.get(identifyStr) == null) {
				mDataArray.put(identifyStr, Data);

				while (mDataArray.size() > MAX_ARRAY_SIZE) {
					mDataArray.remove(mDataArray.keySet().iterator().next());
				}
			}
		}
	}

	/**
	 * Removing before putting moves the key to the end of insertion order, so an updated entry
	 * counts as newest and is evicted last. This path never trims the map to 50.
	 */
	public void updateDataToArray(int SourceType, long Position, T Data) {
		String identifyStr = getHashKeyValue(SourceType, Position);

		synchronized (mDataArray) {
			if (mDataArray.get(identifyStr) != null) {
				mDataArray.remove(identifyStr);
			}
			mDataArray.put(identifyStr, Data);
		}
	}

	/**
	 * Removal goes by key only; the Data argument does not take part.
	 */
	public void RemoveDataToArray(int SourceType, long Position, T Data) {
		String identifyStr = getHashKeyValue(SourceType, Position);

		synchronized (mDataArray) {
			if (mDataArray.get(identifyStr) != null) {
				mDataArray.remove(identifyStr);
			}
		}
	}
}
