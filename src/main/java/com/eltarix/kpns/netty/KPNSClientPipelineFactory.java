/*
 * Builds the pipeline for each new channel. Incoming bytes are split into frames and parsed into
 * KC2DM, outgoing KC2DM are serialised and given a length prefix, and the handler sits at the end
 * of the chain.
 */
package com.eltarix.kpns.netty;

import android.content.Context;

import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.KC2DM;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.protobuf.ProtobufDecoder;
import org.jboss.netty.handler.codec.protobuf.ProtobufEncoder;
import org.jboss.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import org.jboss.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

/**
 * PPS 연결의 파이프라인: varint32 길이로 나뉜 KC2DM 메시지를 주고받고, KPNSClientHandler가 처리한다.
 * 연결마다 새 핸들러를 만든다.
 */
public class KPNSClientPipelineFactory implements ChannelPipelineFactory {

	private final Context context;
	private final ClientBootstrap bootstrap;

	public KPNSClientPipelineFactory(Context context, ClientBootstrap bootstrap) {
		this.context = context;
		this.bootstrap = bootstrap;
	}

	@Override
	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();

		// Decoders
		pipeline.addLast("frameDecoder", new ProtobufVarint32FrameDecoder());
		// Parses each whole frame against the KC2DM prototype, so it must come after the frame
		// decoder.
		pipeline.addLast("protobufDecoder", new ProtobufDecoder(KC2DM.getDefaultInstance()));

		// Encoder
		pipeline.addLast("frameEncoder", new ProtobufVarint32LengthFieldPrepender());
		// Outgoing writes run from the tail of the pipeline, so this encoder turns KC2DM into
		// bytes before frameEncoder adds their length.
		pipeline.addLast("protobufEncoder", new ProtobufEncoder());

		// As the last handler it receives decoded KC2DM, and everything it writes passes through
		// both encoders.
		pipeline.addLast("handler", new KPNSClientHandler(context, bootstrap));
		return pipeline;
	}
}
