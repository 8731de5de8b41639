// Plain stand-in for the outside MICR detection engine, which is not rebuilt: it finds no MICR line (an empty zone and no OCR-A zones).
package belvira.imageprocessing.core;

import belvira.LeadRect;
import belvira.RasterImage;

public class MICRCodeDetectionCommand {
	public MICRCodeDetectionCommand() {
	}

	/** Finds nothing. */
	public void run(RasterImage image) {
	}

	public LeadRect getMICRZone() {
		return LeadRect.getEmpty();
	}

	public LeadRect[] getOCRAZones() {
		return new LeadRect[0];
	}
}
