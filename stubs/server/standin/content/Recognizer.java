package standin.content;

import java.io.StreamCorruptedException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xiph.speex.SpeexDecoder;

/**
 * The content stand-in's speech recognizer: reads the multipart post of the library's LinePoster, decodes its
 * Ogg Speex recording with JSpeex and grades it against the line it names, from the recording's voiced length
 * and loudness against the line's cue duration. Answers the agreed speakResult XML.
 */
class Recognizer {
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	/** A 20 ms frame counts as voiced from this level (dB below full scale) up. */
	private static final double VOICED_DB = -40;
	/** The mean level of voiced frames from which loudness costs nothing. */
	private static final double FULL_DB = -25;
	static final int MAX_POINTS = 5;
	static final int TOO_QUIET = 2, EMPTY_FILE = 5;

	/** The parts of a multipart/form-data body by name. */
	static Map<String, byte[]> parts(byte[] body, String contentType) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (!b.find()) {
			return parts;
		}
		byte[] delimiter = ("--" + b.group(1)).getBytes(LATIN1);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(LATIN1), start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				break;
			}
			Matcher m = NAME.matcher(new String(body, start, headersEnd - start, LATIN1));
			if (m.find()) {
				parts.put(m.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
			}
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int k = 0; k < pattern.length; k++) {
				if (data[i + k] != pattern[k]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** The packets of an Ogg stream, in order (one logical stream). */
	static List<byte[]> oggPackets(byte[] ogg) {
		List<byte[]> packets = new ArrayList<byte[]>();
		java.io.ByteArrayOutputStream packet = new java.io.ByteArrayOutputStream();
		int page = 0;
		while (page + 27 <= ogg.length && ogg[page] == 'O' && ogg[page + 1] == 'g' && ogg[page + 2] == 'g'
				&& ogg[page + 3] == 'S') {
			int segments = ogg[page + 26] & 0xff;
			int data = page + 27 + segments;
			for (int s = 0; s < segments && data <= ogg.length; s++) {
				int size = ogg[page + 27 + s] & 0xff;
				packet.write(ogg, data, Math.min(size, ogg.length - data));
				data += size;
				if (size < 255) {
					packets.add(packet.toByteArray());
					packet.reset();
				}
			}
			page = data;
		}
		return packets;
	}

	/** The samples of an Ogg Speex file; none when it holds no audio packet or is no Speex stream. */
	static short[] decode(byte[] ogg) {
		List<byte[]> packets = oggPackets(ogg);
		if (packets.size() < 3 || packets.get(0).length < 80
				|| !new String(packets.get(0), 0, 8, LATIN1).equals("Speex   ")) {
			return new short[0];
		}
		byte[] header = packets.get(0);
		int rate = le32(header, 36), mode = le32(header, 40), channels = le32(header, 48);
		int frames = Math.max(1, le32(header, 64));
		SpeexDecoder decoder = new SpeexDecoder();
		decoder.init(mode, rate, channels, true);
		short[] samples = new short[0];
		short[] buf = new short[2048 * frames];
		int count = 0;
		try {
			for (byte[] p : packets.subList(2, packets.size())) {
				decoder.processData(p, 0, p.length);
				for (int f = 1; f < frames; f++) {
					decoder.processData(false);
				}
				int n = decoder.getProcessedData(buf, 0);
				if (count + n > samples.length) {
					samples = Arrays.copyOf(samples, Math.max(2 * samples.length, count + n));
				}
				System.arraycopy(buf, 0, samples, count, n);
				count += n;
			}
		} catch (StreamCorruptedException e) {
			// what came before the broken packet is graded
		}
		return Arrays.copyOf(samples, count);
	}

	private static int le32(byte[] b, int at) {
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
	}

	/** Levels in dB of full scale of successive 20 ms frames (16 kHz). */
	static double[] levels(short[] samples) {
		int frame = 320;
		double[] db = new double[samples.length / frame];
		for (int f = 0; f < db.length; f++) {
			double sum = 0;
			for (int i = f * frame; i < (f + 1) * frame; i++) {
				sum += (double) samples[i] * samples[i];
			}
			db[f] = 10 * Math.log10(sum / frame / (32768.0 * 32768.0) + 1e-12);
		}
		return db;
	}

	/**
	 * Grades a recording of a line (a dialog line's JSON with cueStart, cueEnd and words) and writes the result
	 * XML, whose meta names xmlUrl. The words are laid on the line's own timing from the first voiced frame; a
	 * word with no voiced frame in its time is a DELETION.
	 */
	static String grade(byte[] recording, JSONObject line, String xmlUrl) throws JSONException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<speakResult>\n");
		xml.append("  <meta xmlUrl=\"").append(escape(xmlUrl)).append("\"/>\n");
		if (line == null) {
			return score(xml, "FAILED", 1, 0, 0, 0).append("  <words/>\n</speakResult>\n").toString();
		}
		double[] db = levels(decode(recording == null ? new byte[0] : recording));
		int first = -1, last = -1;
		double voicedSum = 0;
		for (int f = 0; f < db.length; f++) {
			if (db[f] >= VOICED_DB) {
				first = first < 0 ? f : first;
				last = f;
				voicedSum += db[f];
			}
		}
		if (db.length == 0 || first < 0) {
			return score(xml, "REJECTED", 0, db.length == 0 ? EMPTY_FILE : TOO_QUIET, 0, 0)
					.append("  <words/>\n</speakResult>\n").toString();
		}
		int voicedCount = 0;
		for (int f = first; f <= last; f++) {
			voicedCount += db[f] >= VOICED_DB ? 1 : 0;
		}
		double said = (last - first + 1) * 20, expected = line.getInt("cueEnd") - line.getInt("cueStart");
		double lengthScore = Math.min(said, expected) / Math.max(said, expected);
		double loudness = Math.min(1, (voicedSum / voicedCount - VOICED_DB) / (FULL_DB - VOICED_DB));

		JSONArray words = line.getJSONArray("words");
		int letters = 0;
		for (int k = 0; k < words.length(); k++) {
			letters += words.getJSONObject(k).getString("orthography").length() + 1;
		}
		StringBuilder wordsXml = new StringBuilder();
		double wordScore = 0, at = first * 20;
		for (int k = 0; k < words.length(); k++) {
			JSONObject w = words.getJSONObject(k);
			double end = at + expected * (w.getString("orthography").length() + 1) / letters;
			int frames = 0, voiced = 0;
			for (int f = (int) (at / 20); f < Math.ceil(end / 20); f++) {
				frames++;
				voiced += f < db.length && db[f] >= VOICED_DB ? 1 : 0;
			}
			String status = voiced == 0 ? "BAD" : voiced * 10 >= frames * 6 ? "GOOD" : "OKAY";
			wordScore += status.equals("GOOD") ? 1 : status.equals("OKAY") ? 0.5 : 0;
			wordsXml.append("    <word wordId=\"").append(k).append("\" wordInstanceId=\"")
					.append(w.getInt("wordInstanceID")).append("\" label=\"").append(escape(w.getString("orthography")))
					.append("\" evaluation=\"").append(voiced == 0 ? "DELETION" : "").append("\" status=\"")
					.append(status).append("\" startTime=\"").append(Math.round(at)).append("\" endTime=\"")
					.append(Math.round(end)).append("\"/>\n");
			at = end;
		}
		double lineScore = Math.round(100 * lengthScore * loudness * wordScore / words.length()) / 100.0;
		String status = lineScore >= 0.8 ? "GOOD" : lineScore >= 0.6 ? "OKAY" : "BAD";
		score(xml, status, 0, 0, (int) Math.round(lineScore * MAX_POINTS), lineScore);
		return xml.append("  <words>\n").append(wordsXml).append("  </words>\n</speakResult>\n").toString();
	}

	private static StringBuilder score(StringBuilder xml, String status, int errorCode, int rejectionCode,
			int points, double lineScore) {
		return xml.append("  <score status=\"").append(status).append("\" errorCode=\"").append(errorCode)
				.append("\" rejectionCode=\"").append(rejectionCode).append("\" linePoints=\"").append(points)
				.append("\" maxPoints=\"").append(MAX_POINTS).append("\" lineScore=\"")
				.append(String.format(Locale.US, "%.2f", lineScore)).append("\"/>\n");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
