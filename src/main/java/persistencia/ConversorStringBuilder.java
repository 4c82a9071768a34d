package persistencia;

import javax.persistence.AttributeConverter;

/**
 * Desa com a text els camps StringBuilder de les entitats (el dia de DiaSetmanaClauPrimaria).
 */
public class ConversorStringBuilder implements AttributeConverter<StringBuilder, String> {

	@Override
	public String convertToDatabaseColumn(StringBuilder text) {
		return text == null ? null : text.toString();
	}

	@Override
	public StringBuilder convertToEntityAttribute(String text) {
		return text == null ? null : new StringBuilder(text);
	}
}
