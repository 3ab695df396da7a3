/*
 * Stand-in for a sound device: this machine has no sound card, so Java's own synthesizer cannot
 * open an audio line. This provider's one device is a synthesizer that opens, closes and takes
 * every MIDI message it is sent, and discards it. It has no instruments and no channels. It is
 * on the classpath of the tests and of the start command, never in the game's own classes.
 */
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Transmitter;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.VoiceStatus;
import javax.sound.midi.spi.MidiDeviceProvider;

public final class SilentMidiProvider extends MidiDeviceProvider {

	static final MidiDevice.Info INFO = new MidiDevice.Info("Silent Synthesizer", "stubs",
			"Takes MIDI messages and discards them", "1.0") {
	};

	public MidiDevice.Info[] getDeviceInfo() {
		return new MidiDevice.Info[] { INFO };
	}

	public MidiDevice getDevice(MidiDevice.Info info) {
		if (info != INFO)
			throw new IllegalArgumentException("no such device");
		return new SilentSynthesizer();
	}

	static final class SilentSynthesizer implements Synthesizer {

		private boolean open;

		private Receiver receiver = new Receiver() {
			public void send(MidiMessage message, long timeStamp) {
			}

			public void close() {
			}
		};

		public MidiDevice.Info getDeviceInfo() {
			return INFO;
		}

		public void open() {
			open = true;
		}

		public void close() {
			open = false;
		}

		public boolean isOpen() {
			return open;
		}

		public long getMicrosecondPosition() {
			return -1;
		}

		public int getMaxReceivers() {
			return -1;
		}

		public int getMaxTransmitters() {
			return 0;
		}

		public Receiver getReceiver() {
			return receiver;
		}

		public List getReceivers() {
			List receivers = new ArrayList();
			receivers.add(receiver);
			return receivers;
		}

		public Transmitter getTransmitter() throws MidiUnavailableException {
			throw new MidiUnavailableException("no transmitters");
		}

		public List getTransmitters() {
			return new ArrayList();
		}

		public int getMaxPolyphony() {
			return 0;
		}

		public long getLatency() {
			return 0;
		}

		public MidiChannel[] getChannels() {
			return new MidiChannel[0];
		}

		public VoiceStatus[] getVoiceStatus() {
			return new VoiceStatus[0];
		}

		public boolean isSoundbankSupported(Soundbank soundbank) {
			return false;
		}

		public boolean loadInstrument(Instrument instrument) {
			return false;
		}

		public void unloadInstrument(Instrument instrument) {
		}

		public boolean remapInstrument(Instrument from, Instrument to) {
			return false;
		}

		public Soundbank getDefaultSoundbank() {
			return null;
		}

		public Instrument[] getAvailableInstruments() {
			return new Instrument[0];
		}

		public Instrument[] getLoadedInstruments() {
			return new Instrument[0];
		}

		public boolean loadAllInstruments(Soundbank soundbank) {
			return false;
		}

		public void unloadAllInstruments(Soundbank soundbank) {
		}

		public boolean loadInstruments(Soundbank soundbank, Patch[] patchList) {
			return false;
		}

		public void unloadInstruments(Soundbank soundbank, Patch[] patchList) {
		}
	}
}
