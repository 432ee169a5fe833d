package data;

import eu.soldenix.vibcloud_pro.databases.model.StructureDataModel;
import eu.soldenix.vibcloud_pro.databases.model.StructureIdentificationModel;

/**
 * A structure's identification row and its three data rows: nameplate (N), photo (P) and
 * sketch (S). Each stays null when its row is missing.
 */
public class StructureIdentificationData {
    public StructureIdentificationModel identification;
    public StructureDataModel nStructure;
    public StructureDataModel pStructure;
    public StructureDataModel sStructure;
}
