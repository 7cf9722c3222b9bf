/*
 * Holds pending string records in arrival order and mirrors them to a file in the app's files
 * directory, so unsent records survive a restart. push appends, getSendData reads a bounded batch
 * from the head, and delSendData drops that batch once it is sent. flushToFile is called
 * repeatedly; it snapshots the queue under the lock and writes outside it. One counter numbers the
 * entries, so indexes rise from head to tail.
 */
package com.selmelio.gsp.android.dc;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DataQueue {
	private static final String LOG_TAG = "DataQueue";
	private LinkedList<Entry> queue;
	private boolean queueChanged;
	private String filePath;
	/**
	 * Next index to give out; maxIndex - 1 is the newest entry created.
	 */
	private int maxIndex;
	/**
	 * Lets flushToFile delete the file once the queue empties.
	 */
	private boolean fileExists;

	private static long getElapsedRealtime() {
		return SystemClock.elapsedRealtime();
	}

	/**
	 * 创建一个接收服务器发送数据的队列
	 * 
	 * @param context
	 *            上下文
	 */
	public DataQueue(Context context) {
		queue = new LinkedList<Entry>();
		queueChanged = false;
		maxIndex = 0;
		fileExists = false;
		try {
			long loadStart = System.currentTimeMillis();
			filePath = context.getFilesDir() + "/" + DcConst.DC_FILENAME;
			readFromFile(filePath, queue);
			long loadSpend = System.currentTimeMillis() - loadStart;
			Log.i(LOG_TAG, "加载上次未发送数据耗时:" + loadSpend + ",记录数量"
					+ queue.size());
		} catch (Exception e) {
			Log.e(LOG_TAG, e.toString());
		}
	}

	Entry createEntry(String data) {
		return new Entry(maxIndex++, getElapsedRealtime(), data);
	}

	public synchronized void push(String data) {
		Entry entry = createEntry(data);
		queue.add(entry);
		// Beyond MAX_QUEUE_LENGTH (1024), the oldest entries are dropped.
		while (queue.size() > DcConst.MAX_QUEUE_LENGTH) {
			Log.d(LOG_TAG, "缓存日志太多, size:" + queue.size() + ",删除部分日志日志.....");
			queue.poll();
		}
		queueChanged = true;
	}

	public synchronized void delSendData(int index) {
		// Passing the newest index clears everything; otherwise head entries up to that index go,
		// so with 3, 4 and 5 queued, delSendData(4) leaves only 5.
		if (index == maxIndex - 1) {
			queue.clear();
		} else {
			Entry entry;
			while ((entry = queue.peek()) != null) {
				if (entry.index > index) {
					break;
				}
				queue.poll();
			}
		}
		queueChanged = true;
	}

	public void flushToFile() {
		List<Entry> writeRecords = null;
		synchronized (this) {
			long queueStart = getQueueStartTime();
			if (queueStart == 0) {
				if (fileExists) {
					new File(filePath).delete();
					fileExists = false;
				}
				return;
			}
			// Writes only if something changed and the head is older than PERSISTENT_INTERVAL: a
			// head made at 10000 ms is first written by a flush after 15000 ms.
			if (queueChanged
					&& getElapsedRealtime() > queueStart
							+ DcConst.PERSISTENT_INTERVAL) {
				queueChanged = false;
				writeRecords = new ArrayList<Entry>(queue);
			}
			if (writeRecords == null) {
				return;
			}
		}
		writeToFile(filePath, writeRecords);
	}

	public synchronized List<Entry> getSendData() {
		int length = 0;
		List<Entry> data = new ArrayList<Entry>(DcConst.LIMITED_POST_COUNT);
		for (Entry entry : queue) {
			data.add(entry);
			// The entry that reaches LIMITED_POST_LENGTH is still kept: 20000-char records give
			// totals of 20001, 40002 and 60003, so three are returned. Entries stay queued until
			// delSendData removes them.
			length += (entry.data.length() + 1);
			if (length < DcConst.LIMITED_POST_LENGTH) {
				if (data.size() < DcConst.LIMITED_POST_COUNT) {
					continue;
				}
			}
			break;
		}
		return data;
	}

	public synchronized boolean hasData() {
		return queue.size() > 0;
	}

	private long getQueueStartTime() {
		Entry firstEntry = queue.peek();
		// Returns 0 for an empty queue, which flushToFile treats as nothing to keep.
		return firstEntry != null ? firstEntry.time : 0;
	}

	private void readFromFile(String fileName, Queue<Entry> queue) {
		BufferedReader reader = null;
		try {
			File file = new File(fileName);
			if (file.exists()) {
				reader = new BufferedReader(new FileReader(file));
				String line;
				while ((line = reader.readLine()) != null) {
					queue.add(createEntry(line));
				}
				fileExists = true;
			}
		} catch (IOException e) {
			Log.e(LOG_TAG, "读取本地缓存文件失败", e);
			// A file that could not be read is still marked present, so a flush with an empty
			// queue deletes it.
			fileExists = true;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private void writeToFile(String filePath, List<Entry> recordsToWrite) {
		long writeStart = System.currentTimeMillis();
		BufferedWriter writer = null;
		try {
			// FileWriter overwrites the file, so it holds the whole snapshot, one record per line.
			writer = new BufferedWriter(new FileWriter(new File(filePath)));
			for (Entry entry : recordsToWrite) {
				writer.write(entry.data);
				writer.write('\n');
			}
			writer.flush();
			long spend = System.currentTimeMillis() - writeStart;
			Log.i(LOG_TAG, "数据写到本时间:" + spend + ",记录条数:"
					+ recordsToWrite.size());
			fileExists = true;
		} catch (IOException e) {
			Log.e(LOG_TAG, "同步内存数据到本地失败", e);
			// The file is left short, so the next flush writes it again.
			synchronized (this) {
				queueChanged = true;
			}
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public static class Entry {
		/**
		 * Milliseconds since boot at creation; reloaded entries take the load time.
		 */
		public long time;
		public int index;
		public String data;

		public Entry(int index, long time, String data) {
			this.time = time;
			this.index = index;
			this.data = data;
		}
	}
}
