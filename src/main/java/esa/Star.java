/*
 * Parses one fixed-width catalog line: columns 0-3 hold the id, 4-6 the magnitude times ten, 8-9
 * the spectral class, 12-18 and 19-25 the RA and Dec seconds, and then optional names.
 */
package esa;

public class Star {
	int idFK;
	int	mag10;     // Mag. * 10
	int asRA;       // Right ascension seconds
	int asDec;      // Declination seconds
	String	spectral;
	String	nameBF;
	String	name;

	public Star(String str) {
		idFK = Integer.parseInt(str.substring(0,4).trim());
		mag10 = Integer.parseInt(str.substring(4,7).trim());
		spectral = str.substring(8,10);
		asRA= Integer.parseInt(str.substring(12,19).trim());
		asDec = Integer.parseInt(str.substring(19,26).trim());
		int len = str.length();
		// Lines longer than 37 characters give both names; lines of 27 to 37 characters give only
		// nameBF.
		if(len>37) {
		  nameBF = str.substring(26,36).trim();
		  name = str.substring(37).trim();
		}
    else if(len>26) nameBF = str.substring(26).trim();
	}

	public Star() {}
}
