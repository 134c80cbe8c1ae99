package app.core;

public final class ItemData{
	public int typeId;
	public int originX;
	public int originY;
	public String label;
	public int level;
	public boolean flagged;
	public int weight;

	public ItemData(){}
	
	public ItemData(int kind, int originX, int originY, String label, int level, boolean selected){
		// kind 0..6 picks typeId. Any other kind leaves typeId at 0. weight is never set by this
		// constructor.
		switch(kind){
		default:
			break;
		case 0:
			typeId = 647;
			break;
		case 1:
			typeId = 1182;
			break;
		case 2:
			typeId = 1181;
			break;
		case 3:
			typeId = 643;
			break;
		case 4:
			typeId = 645;
			break;
		case 5:
			typeId = 676;
			break;
		case 6:
			typeId = 1119;
			break;
		}
		this.originX = originX;
		this.originY = originY;
		this.label = label;
		this.level = level;
		this.flagged = selected;
	}
}
