/*
 * Collects static numeric helpers: eight in-place int array sorts that each log their result
 * through the editor's logger, Euclid-based divisor and aspect-ratio reduction, packing of numbers
 * to and from bytes in either order, regex checks on number strings, BigDecimal rounding, a
 * normal-density and cubic Bézier evaluator, moves of list elements and padding of digit strings.
 * The class has no fields besides constants, so each method works only on its arguments. The sorts
 * rewrite the given array and the padding helpers return a new string. Quick sort, merge sort and
 * heap sort hand the work to private recursive helpers that take inclusive index bounds.
 */
package com.obsavel.libenjoyvideoeditor.util;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import enjoy.log.Logger;

public class MathUtil {
	 private final static String TAG = "MathUtil";
	 public final static int ADD_ZERO_FROM_LEFT_ONLY = 1;//左端添加0，补齐长度
	 public final static int ADD_ZERO_FROM_RIGHT_ONLY = 2;//右端添加0，补齐长度
	
	 /**
	  * Feeds one array through all eight sorts in turn, so only the first call sees unsorted
	  * input; each later sort receives the already ascending result, and its log line repeats it.
	  */
	 public static void sortMethodsTest() {
		 // 普通数据的排序测试  
	        int[] myArray1 = new int[]{1, 20, 28, 69, 73, 52, 99, 15, 17, 33, 47, 55, 76, 65,  
	                66, 38, 19, 18, 43, 88, 91, 9, 3, 97, 85, 75, 56, 53, 87,  
	                39, 42, 79, 82, 11, 7};  
	        MathUtil.insertSort(myArray1);
	        MathUtil.shellSort(myArray1);
	        MathUtil.selectSort(myArray1);
	        MathUtil.heapSort(myArray1);
	        MathUtil.bubbleSort(myArray1);
	        MathUtil.quickSort(myArray1);
	        MathUtil.mergingSort(myArray1);
	        MathUtil.radixSort(myArray1);  
	 }
	 /**
	  * Returns the fractional part by subtracting the value truncated toward zero, so the sign
	  * follows the input: 2.75 gives 0.75 and -1.25 gives -0.25.
	  */
	 public static float getDecimal(float value){
		 return value - (int)value;
	 }
	/** 
	 * 计算mTime对effectTime取余后的值，参数非法时返回0
	 */
	public static float localData(float mTime, float effectTime){
        float time = mTime;
        if(effectTime <= 0 || time < 0)
            return 0;
        
        // Truncating the quotient gives the whole number of periods; e.g. mTime 7.5 and effectTime
        // 2 give (int)3.75 = 3, then 7.5 - 6 = 1.5. Math.max then clamps the result at 0.
        float result = mTime - (int)(mTime/effectTime) * effectTime;
        return Math.max(0, result);
    }
		
	private static void swap(int first,int second,int[] myarr){
		int temp = myarr[first];
		myarr[first] = myarr[second];
		myarr[second] = temp;
	}
	
	/**
	 * Each pass finds the smallest value from i onward, remembering both its index and its value,
	 * then writes the old myArr[i] into that index and the minimum into i; when i already holds
	 * the minimum, both writes touch the same slot and nothing changes.
	 */
	public static void selectSort(int[] myArr){
		for(int i=0;i<myArr.length;i++){
			int index = i;
			int value = myArr[i];
			for(int j = i+1; j < myArr.length; j++){
				if(myArr[j] < value){
					index = j;
					value = myArr[j];
				}
			}
			myArr[index] = myArr[i];
			myArr[i] = value;
		}
		Logger.INSTANCE.info(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "SelectSort result:" + Arrays.toString(myArr));
	}
	
	/**
	 * Adjacent out-of-order pairs are swapped; after pass i the largest i+1 values sit at the end,
	 * which is why the inner bound shrinks by i. Equal values are never swapped, so their order is
	 * kept.
	 */
	public static void bubbleSort(int[] myArr){
		for(int i=0; i<myArr.length-1;i++){
			for(int j=0;j<myArr.length-1-i;j++){
				if(myArr[j]>myArr[j+1]){
					int temp = myArr[j];
					myArr[j] = myArr[j+1];
					myArr[j+1] = temp;
				}
			}
		}
		Logger.INSTANCE.info(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "BubbleSort result:" + Arrays.toString(myArr));
	}
	
	public static void insertSort(int[] myArr){
		for(int i=1;i<myArr.length;i++){
			int temp = myArr[i];
			int j=i-1;
			// Shifts every larger element one slot right and stops at the first element not larger
			// than temp, leaving j one left of the gap (or -1 at the front), so j+1 is where temp
			// goes.
			for(;j>=0;j--){
				if(myArr[j]>temp){
					myArr[j+1] = myArr[j];
				}
				else{
					break;
				}
			}
			myArr[j+1] = temp;			
		}
		Logger.INSTANCE.info(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "InsertSort result:" + Arrays.toString(myArr));
	}
	
	public static void shellSort(int[] myArr){
		int n = myArr.length;
		int m = 1;
		// Builds the largest gap of the 1, 4, 13, 40 ... sequence (m = 3m + 1) below n/3; for the
		// 35-element test array m becomes 13, and the passes then use 13, 4 and finally 1, the
		// last being a plain insertion sort.
		while(m<n/3){
			m = m*3+1;
		}
		while(m>0){
			for(int i=m;i<n;i++){
				int temp = myArr[i];
				int j = i-m;
				// Same as insertSort but comparing elements m apart, so each interleaved
				// subsequence is insertion-sorted.
				for(;j>=0;j-=m){
					if(myArr[j]>temp){
						myArr[j+m] = myArr[j];
					}
					else{
						break;
					}
				}
				myArr[j+m] = temp;	
			}
			m = m/3;
		}
		Logger.INSTANCE.info(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "ShellSort result:" + Arrays.toString(myArr));
	}
	
	
	/**
	 * Sifts the value at rootIndex down a max-heap stored in array order, where the children of k
	 * are 2k+1 and 2k+2; maxDigit is the last index still in the heap, inclusive. It swaps with
	 * the larger child and recurses until the node outranks its children or has none.
	 */
	private static void maxHeapify(int rootIndex,int maxDigit,int[] myArr){
		int leftNodeIndex = (rootIndex<<1)+1;
		int rightNodeIndex = (rootIndex<<1)+2;
		if(leftNodeIndex>maxDigit){
			return;
		}
		// Only a left child lies inside the heap here.
		if(rightNodeIndex>maxDigit){
			if(myArr[leftNodeIndex]>myArr[rootIndex]){
				swap(leftNodeIndex, rootIndex, myArr);
				maxHeapify(leftNodeIndex, maxDigit, myArr);
			}		
		}else{
			int largest = leftNodeIndex;
			if(myArr[leftNodeIndex]<myArr[rightNodeIndex]){
				largest = rightNodeIndex;
			}
			if(myArr[largest]>myArr[rootIndex]){
				swap(largest,rootIndex,myArr);
				maxHeapify(largest, maxDigit, myArr);
			}
		}
	}
	
	/**
	 * n is the last index. Heapifying from the last parent (n-1)>>1 down to 0 builds the max-heap,
	 * e.g. starting at 16 for 35 elements; each later step moves the current maximum to position i
	 * and re-sifts the shrunken heap 0..i-1. An empty array makes n equal -1, and neither loop
	 * runs.
	 */
	public static void heapSort(int[] myArr){
		int n = myArr.length - 1;
		for(int i=(n-1)>>1;i>=0;i--){
			maxHeapify(i, n, myArr);
		}
		for(int i=n;i>0;i--){
			swap(0,i,myArr);
			maxHeapify(0,i-1,myArr);
		}
		Logger.INSTANCE.info(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "HeapSort result:" + Arrays.toString(myArr));
	}
	
	/**
	 * Partitions low..high around the pivot myArr[low] by moving a hole: the first inner loop
	 * fills the hole at low with a smaller element from the right, and the second fills the hole
	 * at high with a larger one from the left. Where low and high meet, the pivot is dropped in,
	 * with nothing larger before it and nothing smaller after it, and that index is returned.
	 */
	private static int getMiddle(int[] myArr,int low,int high){
		int temp = myArr[low];
		while(low<high){
			while(low<high&&myArr[high]>=temp){
				high--;
			}
			myArr[low] = myArr[high];
			while(low<high&&myArr[low]<=temp){
				low++;
			}
			myArr[high] = myArr[low];
		}
		myArr[low] = temp;
		return low;		
	}
	
	/**
	 * The pivot index from getMiddle is final, so both recursive ranges exclude it; a range of one
	 * or zero elements ends the recursion.
	 */
	private static void _quickSort(int[] myArr,int low,int high){
		if(low<high){
			int middle = getMiddle(myArr, low, high);
			_quickSort(myArr, low, middle-1);
			_quickSort(myArr, middle+1, high);
		}
	}
	
	public static void quickSort(int[] myArr){
		_quickSort(myArr, 0, myArr.length-1);
		Logger.INSTANCE.info(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "QuickSort result:" + Arrays.toString(myArr));
	}
	
	/**
	 * Recursively sorts the inclusive halves low..middle and middle+1..high, then merges them.
	 */
	private static void sort(int[] myArr,int low,int high){
		if(low<high){
			int middle = (low + high)/2;
			sort(myArr, low, middle);
			sort(myArr, middle+1, high);
			merge(myArr, low, middle, high);
		}
	}
	
	/**
	 * Merges the two sorted runs into a scratch array from index 0, then copies them back to
	 * low..high. Taking the left element on ties keeps equal values in input order. Only one of
	 * the two tail loops copies anything, because the main loop ends as soon as one run is used
	 * up.
	 */
	private static void merge(int[] myArr,int low,int middle,int high){
		int[] tempArr = new int[myArr.length];
		int begin1 = low;
		int begin2 = middle+1;
		int i=0;
		while(begin1<=middle&&begin2<=high){
			if(myArr[begin1]<=myArr[begin2]){
				tempArr[i++] = myArr[begin1++];
			}else{
				tempArr[i++] = myArr[begin2++];
			}
		}
		while(begin2<=high){
			tempArr[i++] = myArr[begin2++];
		}
		while(begin1<=middle){
			tempArr[i++] = myArr[begin1++];
		}
		for(int j=low,k=0;j<=high;j++,k++){
			myArr[j] = tempArr[k];
		}
	}
	
	public static void mergingSort(int[] myArr){
		sort(myArr, 0, myArr.length-1);
		Logger.INSTANCE.info(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MergingSort result:" + Arrays.toString(myArr));
	}
	
	/**
	 * Least-significant-digit radix sort in base 10: each pass spreads the values into ten buckets
	 * by one digit, in array order, then collects them back from bucket 0 to 9, so the order from
	 * earlier digits is kept within a bucket. The pass count is the digit count of the maximum.
	 * The array must have at least one element, and a maximum of 0 or less runs no pass.
	 */
	public static void radixSort(int[] myArr){
		int max = myArr[0];
		for(int i=1;i<myArr.length;i++){
			if(myArr[i]>max){
				max = myArr[i];
			}
		}
		int maxlengthOfDigit = 0;
		while(max>0){
			max = max/10;
			maxlengthOfDigit++;
		}
		ArrayList<ArrayList<Integer>> radixBucket = new ArrayList<ArrayList<Integer>>();
		for(int i=0;i<10;i++){
			radixBucket.add(new ArrayList<Integer>());
		}
		ArrayList<Integer> tempArrList;
		for(int i=0;i<maxlengthOfDigit;i++){
			for(int j=0;j<myArr.length;j++){
				// Extracts digit i: for 752 with i = 1, 752 % 100 = 52 and 52 / 10 = 5.
				int index = myArr[j] % (int) Math.pow(10, i+1) / (int) Math.pow(10, i);
				tempArrList = radixBucket.get(index);
				tempArrList.add(myArr[j]);
				radixBucket.set(index, tempArrList);
			}
			int pos = 0;
			for(int k=0;k<10;k++){
				tempArrList = radixBucket.get(k);
				// Emptying each bucket as it is read leaves all ten empty for the next pass.
				while(tempArrList.size()>0){
					myArr[pos++] = tempArrList.get(0);
					tempArrList.remove(0);
				}
				
			}
		}
		Logger.INSTANCE.info(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "RadixSort result:" + Arrays.toString(myArr));
	}
	
	/**
	 * Recursive Euclid; e.g. 1920 and 1080 give remainders 840, then 240, then 0 against 120,
	 * returning 120.
	 */
	public static int getMaxCommonDivisor(int m, int n) {
		if (m < n) {// 保证m>n,若m<n,则进行数据交换
			int temp = m;
			m = n;
			n = temp;
		}
		if (m % n == 0)// 若余数为0,返回最大公约数
			return n;
		else
			// 否则,进行递归,把n赋值给m,r赋值给n
			return getMaxCommonDivisor(n, m % n);
	}

	/**
	 * 用循环（辗转相除）求最大公约数
	 */
	public static int getMaxCommonDivisor2(int m, int n) {
		// The first reduction makes m smaller than n, so the loop's first step only swaps roles:
		// (18, 12) becomes m = 6, then the loop gives n = 6 and m = 12 % 6 = 0, returning 6. When
		// m < n this check is skipped and the loop does the swap itself, so (12, 18) also gives 6.
		if (m >= n) {
			m %= n;
			if (m == 0)
				return n;
		}
		do {
			int temp = n;
			n = m;
			m = temp % n;
		} while (m != 0);
		return n;
	}

	/**
	 * Uses lcm = m * n / gcd; e.g. 4 and 6 give 24 / 2 = 12.
	 */
	public static int getMinCommonMultiple(int m,int n){
		return m*n/getMaxCommonDivisor(m,n);
	}

	/**
	 * 按最大公约数约分后返回"宽:高"形式的比例
	 */
	public static String getProportion(int width, int height) {
		// A zero on either side skips the reduction and keeps 0 out of the divisor call: 1920 x
		// 1080 reduces by 120 to "16:9", while 0 x 1080 returns "0:1080".
		if (width != 0 && height != 0) {
			int divisor = getMaxCommonDivisor(width, height);
			return width / divisor + ":" + height / divisor;
		}
		return width + ":" + height;
	}
	
	/**
	 * The pattern 0.0 always prints one decimal, rounding half-even by DecimalFormat's default,
	 * and uses the default locale's decimal separator: 3.14f gives 3.1 and 2f gives 2.0.
	 */
	public static String getDecimalOnePoint(float value) {
		   DecimalFormat fnum  = new DecimalFormat("0.0");
		return fnum.format(value);
	}

	/**
	 * Splits a short into two bytes. With bigEndian true the loop writes the high byte to index 0,
	 * so 0x0102 becomes {0x01, 0x02}; false gives {0x02, 0x01}. Shifting and masking with 0xff
	 * picks out each byte whatever the sign.
	 */
	public static final byte[] getBytes(short res, boolean bigEndian) {
		byte[] targets = new byte[2];
		if (bigEndian) {
			for (int i = 1; i >= 0; i--) {
				int offset = (targets.length - i - 1) * 8;
				targets[i] = (byte) ((res >>> offset) & 0xff);
			}
		} else {
			for (int i = 0; i < 2; i++) {
				int offset = i * 8;
				targets[i] = (byte) ((res >>> offset) & 0xff);
			}
		}
		return targets;
	}

	/**
	 * byte转换为short
	 * 
	 * @param res
	 * @param bigEndian
	 *            为true时数组末位字节为最高位，为false时首位字节为最高位
	 * @return short
	 */
	public static final short getShort(byte[] res, boolean bigEndian) {
		short targets = 0;
		if (res == null) {
			throw new IllegalArgumentException("byte array is null!");
		}
		// Arrays shorter than 2 are accepted and fill only the low bits; an empty array yields 0.
		if (res.length > 2) {
			throw new IllegalArgumentException("byte array size > 2 !");
		}
		// With bigEndian true, byte i is shifted by i*8, so {0x01, 0x02} reads as 0x0201; false
		// shifts the first byte highest and reads 0x0102. This is the opposite order to what
		// getBytes(short, true) writes. Masking with 0xff stops a negative byte from
		// sign-extending into the higher bits.
		if(bigEndian){
			for(int i = res.length-1;i>=0;i--){
				int offset = i * 8;
				targets |= (res[i]&0xff)<<offset;
			}
		}else{
			for(int i = 0;i<res.length;i++){
				int offset = (res.length-(i+1)) * 8;
				targets |= (res[i]&0xff)<<offset;
			}
		}
		return targets;
	}

	// 自定义提供的byte[]转换int方法，大端小端通用
	public static final int getInt(byte[] res, boolean bigEndian) {
		int targets = 0;
		if (res == null) {
			throw new IllegalArgumentException("byte array is null!");
		}
		if (res.length > 4) {
			throw new IllegalArgumentException("byte array size > 4 !");
		}
		// Same layout rule as getShort: true treats the last byte as the highest, so {1, 2, 3, 4}
		// gives 0x04030201, while false gives 0x01020304. Fewer than four bytes fill only the low
		// bits.
		if(bigEndian){
			for(int i = res.length-1;i>=0;i--){
				int offset = i * 8;
				targets |= (res[i]&0xff)<<offset;
			}
		}else{
			for(int i = 0;i<res.length;i++){
				int offset = (res.length-(i+1)) * 8;
				targets |= (res[i]&0xff)<<offset;
			}
		}
		return targets;
	}
	/**
	 * int to byte
	 */
	public static final byte[] getBytes(int res, boolean bigEndian) {
		// 支持大端小端
		byte[] targets = new byte[4];
		// true writes the high byte first, turning 0x01020304 into {1, 2, 3, 4}; false writes {4,
		// 3, 2, 1}.
		if(bigEndian){
			for(int i = 3;i>=0;i--){
				int offset = (targets.length - i - 1) * 8;
				targets[i] = (byte) ((res >>> offset) & 0xff);
			}
		}else{
			for(int i = 0;i<4;i++){
				int offset = i * 8;
				targets[i] = (byte) ((res >>> offset) & 0xff);
			}
		}
		return targets;
	}

	/**
	 * byte转换为long
	 * 
	 * @param res
	 * @param bigEndian
	 *            为true时数组末位字节为最高位，为false时首位字节为最高位
	 * @return long
	 */
	public static final long getLong(byte[] res, boolean bigEndian) {
	
		long targets = 0;
		if (res == null) {
			throw new IllegalArgumentException("byte array is null!");
		}
		if (res.length > 8) {
			throw new IllegalArgumentException("byte array size > 8 !");
		}
		// As in getInt, true reads the last byte as the highest and false the first.
		if (bigEndian) {
			for (int i = res.length - 1; i >= 0; i--) {
				int offset = i * 8;
				// Casting to long before the shift is needed because an int shift uses only the
				// low five bits of the distance, so offsets from 32 to 56 would wrap.
				targets |= (long) (res[i] & 0xff) << offset;
			}
		} else {
			for (int i = 0; i < res.length; i++) {
				int offset = (res.length - (i + 1)) * 8;
				targets |= (long) (res[i] & 0xff) << offset;
			}
		}
		return targets;
	}
	
	/**
	 * long to byte
	 * 
	 * @param res
	 * @param bigEndian
	 *            大端小端
	 * @return
	 */
	public static final byte[] getBytes(long res, boolean bigEndian) {
		byte[] targets = new byte[8];
		if (bigEndian) {
			// Same byte order as the int version over eight bytes: true puts the highest byte at
			// index 0.
			for (int i = 7; i >= 0; i--) {
				int offset = (targets.length - i - 1) * 8;
				targets[i] = (byte) ((res >>> offset) & 0xff);
			}
		} else {
			for (int i = 0; i < 8; i++) {
				int offset = i * 8;
				targets[i] = (byte) ((res >>> offset) & 0xff);
			}
		}
		return targets;
	}

	/**
	 * 得到short最低位的byte
	 * 
	 * @param res
	 * @return
	 */
	public static final byte getByte(short res) {
		byte targets = (byte) (res & 0xff);
		return targets;
	}

	/**
	 * 判断是不是数字
	 */
	public static boolean isNumber(String str) {
		if(str==null){
			return false;
	    }
	    // matches() needs the whole string to fit one branch: a number led by a nonzero digit with
	    // an optional fraction (12, -3.5, 1.), a zero-led fraction ending in a nonzero digit
	    // (0.05), a lone 0 or -0, or 0 followed by a dot and any digits (0., 0.0). Leading zeros
	    // such as 01, a plus sign and exponents are rejected.
	    Pattern pattern=Pattern.compile("^(-?[1-9]\\d*\\.?\\d*)|(-?0\\.\\d*[1-9])|(-?[0])|(-?[0]\\.\\d*)$");
	    return pattern.matcher(str).matches();
	}
	
	/**
	 * 判断是不是整数
	 */
	public static boolean isInteger(String _strNum){
		// Null and empty give false; otherwise only an optional minus followed by digits passes,
		// e.g. -42 or 007, with no plus sign, spaces or decimal point.
		if(_strNum == null || _strNum.equals("")){
			return false;
		}
		
		return _strNum.matches("^-?\\d*$");
	}
	
	/**
	 * 精确到位四舍五入
	 * 
	 * @param value
	 * @param newScale
	 *            精确到小数位数
	 * @param roundingMode
	 *            舍入模式 可用四舍五入<BR>
	 *            <code> BigDecimal.ROUND_HALF_UP</code><BR>
	 *            -<code> BigDecimal.ROUND_UP </code><BR>
	 *            -<code> BigDecimal.ROUND_DOWN</code><BR>
	 *            -<code> BigDecimal.ROUND_HALF_DOWN</code><BR>
	 *            -<code> BigDecimal.ROUND_CEILING</code><BR>
	 *            -<code> BigDecimal.ROUND_FLOOR</code><BR>
	 *            -<code> BigDecimal.ROUND_UNNECESSARY</code>
	 * @return
	 */
	public static float round(float value, int newScale, int roundingMode) {
		// The BigDecimal is built from the exact binary value of the float, not from its decimal
		// text, so a value that looks halfway in decimal may round the other way. The result is
		// then narrowed back to float.
		BigDecimal b1 = new BigDecimal(value);
		return b1.setScale(newScale, roundingMode).floatValue();
	}
	/**
	 * Double counterpart, built from the exact binary value in the same way.
	 */
	public static double round(double value, int newScale, int roundingMode) {
		BigDecimal b1 = new BigDecimal(value);
		return b1.setScale(newScale, roundingMode).doubleValue();
	}

	/**
	 * 正态分布的概率密度
	 * 
	 * @param x
	 * @param E 数学期望
	 * @param D 标准差
	 * @return
	 */
	public static double getZTFBValue(double x, double E, double D) {
		// Evaluates exp(-(x-E)^2 / (2D^2)) / (D * sqrt(2π)); at x = E with D = 1 this is about
		// 0.3989. Each call logs the value at info level with a null tag.
		double b = -(x - E) * (x - E) / (2 * D * D);
		double z = Math.exp(b) / (D * Math.sqrt(2 * Math.PI));
		Logger.INSTANCE.info(EnVideoEditor.INSTANCE.getLogCategory(), null, "MathUtil.getZTFBValue value:" + z);
		return z;
	}

	/**
	 * 贝塞尔
	 * 
	 * @param t
	 * @param p0
	 * @param p1
	 * @param p2
	 * @param p3
	 * @return
	 */
	public static double getBezierValue(double t, double p0, double p1,
			double p2, double p3) {
		// Cubic Bézier in Bernstein form for one coordinate: t = 0 returns p0 and t = 1 returns
		// p3. With p0..p3 = 0, 0, 1, 1 at t = 0.5, the terms give 0 + 0 + 0.375 + 0.125 = 0.5.
		// Every call writes an info log line.
		double bezier = p0 * Math.pow((1 - t), 3) + 3 * p1 * t
				* Math.pow((1 - t), 2) + 3 * p2 * Math.pow(t, 2) * (1 - t)
				+ p3 * Math.pow(t, 3);
		Logger.INSTANCE.info(EnVideoEditor.INSTANCE.getLogCategory(), TAG, "MathUtil.getBezierValue bezier:" + bezier);
		return bezier;
	}

	/**
	 * Moves the element at from to index to and shifts the elements in between one step toward
	 * from: [a, b, c, d] with from 0, to 2 becomes [b, c, a, d], and with from 2, to 0 it becomes
	 * [c, a, b, d]. Equal indices leave the list unchanged, and a null list throws
	 * IllegalStateException.
	 */
	public static <T> void swap1(List<T> a, int from, int to) {
		if (null == a) {
			throw new IllegalStateException("The list can not be empty...");
		}

		T object = a.get(from);
		if (from < to) {
			for (int i = from; i < to; i++) {
				a.set(i, a.get(i + 1));
			}
			a.set(to, object);
		}

		if (from > to) {
			for (int i = from; i > to; i--) {
				a.set(i, a.get(i - 1));
			}
			a.set(to, object);
		}
	}

	/**
	 * 计算数组中的元素向前或者向后移动交换位置 。当from小于to时向后移动，当from大于to的时候，from处的元素向前移动。
	 * 使用ArrayList的Collections.swap(a, i, j)来实现
	 * 
	 * @param a
	 *            被操作的数组
	 * @param from
	 *            被操作的list的索引
	 * @param to
	 *            插入到目标索引位置
	 */
	public static <T> void swap2(List<T> a, int from, int to) {
		if (null == a) {
			throw new IllegalStateException("The list can not be empty...");
		}

		// Carrying the element along one adjacent swap at a time gives the same final order as
		// swap1; from 0 to 2 turns [a, b, c, d] into [b, a, c, d], then [b, c, a, d].
		if (from < to) {
			for (int i = from; i < to; i++) {
				Collections.swap(a, i, i + 1);
			}
		}

		if (from > to) {
			for (int i = from; i > to; i--) {
				Collections.swap(a, i, i - 1);
			}
		}
	}

	/**
	 * Accepts one or more ASCII letters, digits or underscores and nothing else, so an empty
	 * string gives false.
	 */
	public static boolean isNumbericAndWordAndBottomLine(String str) {
		return Pattern.compile("^([a-z]|[A-Z]|[0-9]|_)+$").matcher(str)
				.matches();
	}
	/**
	 * 判断全部都是数字或者下划线
	 * @param str
	 * @return
	 */
	public static boolean isNumbericAndBottomLine(String str) {
		// matches() requires the whole string to be at least one digit or underscore, so "12_3"
		// passes while "" and "1a" fail.
		return Pattern.compile("[0-9_]+").matcher(str).matches();
	}


	/**
	 * flag picks the side, ADD_ZERO_FROM_LEFT_ONLY or ADD_ZERO_FROM_RIGHT_ONLY; "7" padded to
	 * length 3 on the left gives "007".
	 */
	public static String addZeroForNum(String str, int strLength, int flag) {
		return addFormatStringForNum(str, strLength, flag, "0");
	}
	
	/**
	 * 两段数字各自在左端补0到指定长度后拼接
	 */
	public static String addZeroForNumBoth(String str1, int strLength1, String str2, int strLength2) {
		// Both parts pad on the left (flag 1): "5" to 2 and "3" to 2 give "0503".
		return addFormatStringForNum(str1, strLength1, 1, "0")
				+ addFormatStringForNum(str2, strLength2, 1, "0");
	}
	
	/**
	 * 向数字的左右端添加各自的0，直到小数点前后位数都符合要求
	 */
	public static String addZeroForDouble(String str, int intStrLength, int decimalStrLength){
		// The input needs a dot with at least one character after it, because strArr[1] is read.
		// The integer part is left-padded and the fraction right-padded, so "3.5" with 2 and 3
		// gives "03.500"; a target length of 1 or less keeps that part as it is.
		String[] strArr = str.split("\\.");
		String strInt = null;
		String strDecimal = null;

		if(intStrLength > 1)
			strInt = addZeroForNum(strArr[0], intStrLength, 1);
		else
			strInt = strArr[0];

		if(decimalStrLength > 1)
			strDecimal = addZeroForNum(strArr[1], decimalStrLength, 2);
		else
			strDecimal = strArr[1];
		
		return strInt + "." + strDecimal;
	}

	/** 
	 * 添加字符，以满足数字的长度要求
	 * 
	 * @param flag   标识 为1时，从左端插入字符；为2时，从右端插入字符；
	 */
	public static String addFormatStringForNum(String str, int strLength, int flag, String formatString) {
		int strLen = str.length();
		StringBuffer sb = null;
		
		// Adds one formatString per loop until the length reaches strLength; a string already that
		// long is returned unchanged and never cut. With a multi-character formatString the result
		// can pass strLength: "7" padded to 2 on the left with "ab" gives "ab7".
		while (strLen < strLength) {
			sb = new StringBuffer();
			if(ADD_ZERO_FROM_LEFT_ONLY == flag)
				sb.append(formatString).append(str);// 左补formatString
			else if(ADD_ZERO_FROM_RIGHT_ONLY == flag)
				sb.append(str).append(formatString);// 右补formatString
			str = sb.toString();
			strLen = str.length();
		}

		return str;
	}

}
