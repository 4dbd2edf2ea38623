package sdk.dao.rule;

import java.util.List;

import sdk.dao.GatewayAttribute;

/**
 * The readings of a GatewayAttribute that met a rule, under its JSON keys "p", "st" and "d".
 */
public class RuleGatewayAttribute extends GatewayAttribute {

	public static final long serialVersionUID = 6002L;

	/**
	 * Only parent and sTime are taken over; the listed readings are added by reference, unchecked,
	 * as the list is raw.
	 */
	public RuleGatewayAttribute(GatewayAttribute gatewayAttribute, List propertyList) {
		setParent(gatewayAttribute.getParent());
		setsTime(gatewayAttribute.getsTime());
		getProperties().addAll(propertyList);
	}
}
