/*
 * Plays asset samples through a SoundPool, with one voice per kaya slot, and bends each sample's
 * playback rate to reach a tuned pitch. Pitches are integer equal-temperament semitones with C1 =
 * 0; the constructor converts the twelve sample names to these values. readSoundFiles loads three
 * dynamic levels for each sample, and tunningInit then gives each slot the sample picked by
 * getKayaId and a rate of 2^(difference/12). onResume must run before play or any pitch call,
 * because it creates the pool and loads every sample; onPause releases the pool.
 */
package Qualelix;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class QualelixSound {
	private static final String TAG = "KorInst";
	/**
	 * Stream ID from the last play call for each slot, or -1 until a note is started; the rate
	 * setters only touch a slot once it has an ID.
	 */
	private int[] playId;
	/**
	 * Per slot, the loaded sound IDs for the three dynamics of the sample chosen by tunningInit.
	 */
	private int[][] kayaId;
	/**
	 * rateArray holds the current playback rate per slot, while rateArrayOri keeps the rate set by
	 * tunningInit, so bends are always measured from the tuned rate.
	 */
	private float[] rateArray, rateArrayOri;
	String[] existPitchNameArray = {"G1", "C2", "D2", "G2", "A2", "C3", "D3", "E3", "G3", "A3", "C4", "D4"};
	/**
	 * readSoundFiles fills only rows 0 to 11, one row per sample name.
	 */
	private int[][] soundArray = new int[25][3];

	private AssetManager am;
	private AssetFileDescriptor afd;


	private Context context;
	private final float eqConst = 1.0594631f; // 2^(1/12)
	int[] existPitchArray;
	private int[] tunningTable;
	private SoundPool soundpool;
	
	/**
	 * The per-slot arrays have a fixed length of 12, so any tuning table given here or later must
	 * hold at most 12 values. The pool is not created here.
	 */
	public QualelixSound(Context con, int[] tuningTableArray) {
		kayaId = new int[12][3];
		playId = new int[12];
		rateArray = new float[12];
		rateArrayOri = new float[12];
		
		context = con;
		tunningTable = tuningTableArray;
		
		existPitchArray = new int[existPitchNameArray.length];
		for (int i = 0; i < existPitchArray.length; i++)
			existPitchArray[i] = getPitchValue(existPitchNameArray[i]);
		am = context.getAssets();
		afd = null;
		
		for (int i = 0; i < playId.length; i++)
			playId[i] = -1;
		
		System.out.print("a");
	}
	
	/**
	 * Each name combines a two-digit 1-based number with the pitch name. For example, i = 9 gives
	 * "10" and "A3", so the files are GS_R2_Py_10_A3_p, _m and _f, stored in dynamic columns 0, 1
	 * and 2.
	 */
	private void readSoundFiles(){
		for (int i = 0; i < 12; i++) {
			String number;
			if (i < 9)
				number = "0"+Integer.toString(i+1);
			else
				number = Integer.toString(i+1);

			soundArray[i][0] = getSoundId("GS_R2_Py_"+ number + "_" +existPitchNameArray[i]+"_p");
			soundArray[i][1] = getSoundId("GS_R2_Py_"+ number + "_" +existPitchNameArray[i]+"_m");
			soundArray[i][2] = getSoundId("GS_R2_Py_"+ number + "_" +existPitchNameArray[i]+"_f");
		}

	}

	private int getSoundId(String fileName){
		try {
			// Builds a path such as qualelixSound/GS_R2_Py_10_A3_m_Mono.wav inside the app assets.
			afd = am.openFd("qualelixSound/"+fileName + "_Mono.wav");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If openFd throws, the descriptor left from the previous file, already closed, is loaded
		// again, or null on the first call. The pool keeps its own copy of the descriptor.
		int soundId = soundpool.load(afd, 1);
		try {
			if (afd != null)
				afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return soundId;
	}

	private void tunningInit(){
		for (int i = 0; i < tunningTable.length; i++) {
			int id = getKayaId(tunningTable[i]);
			kayaId[i][0] = soundArray[id][0];
			kayaId[i][1] = soundArray[id][1];
			kayaId[i][2] = soundArray[id][2];

			// The rate is the semitone ratio raised to the distance from the sample's own pitch. A
			// target of 15 from a sample at 14 gives about 1.059, and a target of 12 from 14 gives
			// about 0.891. SoundPool limits rates to 0.5 to 2.0, which is one octave either way.
			rateArray[i] = (float) Math.pow(eqConst, (tunningTable[i]-(existPitchArray[id])));
			rateArrayOri[i] = rateArray[i];
		}
	}

	public void setSources2() {
    }
    
    public void play(int kayaIndex, float volume, int dynamic) {
    	// Priority 10 with no looping. dynamic 0, 1 or 2 selects the _p, _m or _f sample, and the
    	// stream ID is kept so that setpitch can bend this note while it sounds.
    	playId[kayaIndex] = soundpool.play(kayaId[kayaIndex][dynamic], volume, volume, 10, 0, rateArray[kayaIndex]);
    }

	/**
	 * Removes a bend made by setpitch, both for later notes and for the stream already sounding.
	 */
	public void setRateArrayToOri(int kIndex){
		rateArray[kIndex] = rateArrayOri[kIndex];
		if (playId[kIndex] >= 0)
			soundpool.setRate(playId[kIndex], rateArray[kIndex]);
	}

	/**
	 * pRate multiplies the tuned rate, so 1.0594631 raises the note by one semitone. The tuning
	 * table is left unchanged.
	 */
	public void setpitch(int kIndex, float pRate){
		rateArray[kIndex] = rateArrayOri[kIndex]*pRate;
		if(playId[kIndex]>=0)
			soundpool.setRate(playId[kIndex], rateArray[kIndex]);
	}

	public void setPreset(int[] tTable){
		// Stores the caller's array itself, so later setPitch offsets are written into that same
		// array.
		tunningTable = tTable;
		tunningInit();
	}
	
	public void release() {
		soundpool.release();
	}
	
	// 현재 튜닝값에 가장 가까운 음을 주는 음원 인덱스를 선택함.
	private int getKayaId(int tunningVal) {
		int minDiff = Integer.MAX_VALUE;
		// The comparison is strict, so a tie keeps the earlier sample index.
		int minIndex = 0;
		for (int i = 0; i < existPitchArray.length; i++) {
			if (Math.abs(tunningVal-existPitchArray[i]) < minDiff) {
				minDiff = tunningVal - existPitchArray[i];
				minIndex = i;				
			}
		}
		
		return minIndex;
	}

	public boolean setPitch(int kIndex, int vDiff) {
		// Offsets apply only while the result stays within 1..50, and each change rebuilds every
		// string's sample and rate. Returns whether the offset was applied.
		if ((tunningTable[kIndex]+vDiff>=1) && (tunningTable[kIndex]+vDiff<=50)) {
			tunningTable[kIndex] += vDiff;
			tunningInit();
			return true;
		}
		return false;
	}

		/**
		 * Converts names such as "D2" into semitone values through getPitchValue, then retunes
		 * every slot.
		 */
		public void setPreset(String[] presetStringTable) {
		tunningTable = getTuningValueTable(presetStringTable);
		tunningInit();		
	}

	public void setSound(){
		// Samples must be loaded before tunningInit copies their IDs into kayaId.
		readSoundFiles();
		tunningInit();
	}

	// 음이름을 정수값으로 (12DivEqTemp 기준 Pitch 값, C1=0, Cn=12*(n-1))로 되돌려 주는 루틴

	private int getPitchValue(String pitchName) {
		int retvalue = 0;

		if (pitchName.startsWith("C#")) retvalue++;
		else if (pitchName.startsWith("Cb")) retvalue--;
		else if (pitchName.startsWith("C")) retvalue += 0;
		else if (pitchName.startsWith("D#")) retvalue += 3;
		else if (pitchName.startsWith("Db")) retvalue++;
		else if (pitchName.startsWith("D")) retvalue += 2;
		else if (pitchName.startsWith("E#")) retvalue += 5;
		else if (pitchName.startsWith("Eb")) retvalue += 3;
		else if (pitchName.startsWith("E")) retvalue += 4;
		else if (pitchName.startsWith("F#")) retvalue += 6;
		else if (pitchName.startsWith("Fb")) retvalue += 4;
		else if (pitchName.startsWith("F")) retvalue += 5;
		else if (pitchName.startsWith("G#")) retvalue += 8;
		else if (pitchName.startsWith("Gb")) retvalue += 6;
		else if (pitchName.startsWith("G")) retvalue += 7;
		else if (pitchName.startsWith("A#")) retvalue += 10;
		else if (pitchName.startsWith("Ab")) retvalue += 8;
		else if (pitchName.startsWith("A")) retvalue += 9;
		else if (pitchName.startsWith("B#")) retvalue += 12;
		else if (pitchName.startsWith("Bb")) retvalue += 10;
		else if (pitchName.startsWith("B")) retvalue += 11;

		if (pitchName.endsWith("1")) retvalue += 0;
		else if (pitchName.endsWith("2")) retvalue += 12;
		else if (pitchName.endsWith("3")) retvalue += 24;
		else if (pitchName.endsWith("4")) retvalue += 36;
		else if (pitchName.endsWith("5")) retvalue += 48;
		else if (pitchName.endsWith("6")) retvalue += 60;
		else if (pitchName.endsWith("7")) retvalue += 72;
		else if (pitchName.endsWith("8")) retvalue += 84;

		return retvalue;
	}

	// 음이름들로 구성된 시스템코드를 전달하면 그것에 해당하는 튜닝테이블(정수값)을 주는 루틴
	private int[] getTuningValueTable(String[] systemCode) {
		int[] retTable = new int[systemCode.length];

		for (int i = 0; i < systemCode.length; i++)
			retTable[i] = getPitchValue(systemCode[i]);

		return retTable;
	}

	public void onPause(){
		// A released pool cannot be used again; onResume builds a new one and reloads every
		// sample.
		soundpool.release();
	}
    public void onResume(){
		// Allows up to 25 simultaneous streams on the music stream.
		soundpool = new SoundPool(25, AudioManager.STREAM_MUSIC, 0);
    	setSound();
    }
	
}
